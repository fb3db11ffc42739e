/*
 * Shows one row per customer number, naming the customer and listing that customer's account
 * numbers. Accounts are grouped when they are passed in and again on each setAccounts, and
 * getAccountsForPosition gives callers a row's group.
 */
package coop.nisc.android.core.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account

/** The login's accounts, one row per customer: the name and the customer's account numbers. */
class RegisteredAccountAdapter(accounts: List<Account>, private val context: Context) :
    RecyclerView.Adapter<RegisteredAccountAdapter.AccountViewHolder>() {

    /**
     * groupBy keeps keys in first-seen order and keeps accounts in input order. For example, A
     * (cust 1), B (cust 2), C (cust 1) gives rows [A, C] and [B].
     */
    private var rows: List<List<Account>> = group(accounts)

    class AccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val foreground: View = view.findViewById(R.id.registered_account_foreground)
        val name: TextView = view.findViewById(R.id.registered_account_name)
        val numbers: TextView = view.findViewById(R.id.registered_account_numbers)
    }

    /**
     * The whole list is regrouped and fully redrawn; there are no per-row change notifications.
     */
    fun setAccounts(accounts: List<Account>) {
        rows = group(accounts)
        notifyDataSetChanged()
    }

    /** Every Account entry shown in the row. */
    fun getAccountsForPosition(position: Int): List<Account> = rows[position]

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder =
        AccountViewHolder(LayoutInflater.from(context).inflate(R.layout.registered_account_row, parent, false))

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val accounts = rows[position]
        // A recycled holder may still have its foreground shifted from a swipe, so the offset is
        // reset to cover the row again.
        holder.foreground.translationX = 0f
        // Every group from groupBy has at least one account, so index 0 exists. The name comes
        // from the group's first account.
        holder.name.text = accounts[0].detail.custName
        // Duplicate account numbers collapse through toSet and are joined with ", ". For example,
        // 12, 34, 12 shows "12, 34".
        holder.numbers.text = accounts.map { it.summary.id.acctNbr }.toSet().joinToString()
    }

    private fun group(accounts: List<Account>): List<List<Account>> =
        accounts.groupBy { it.summary.id.custNbr }.values.toList()
}
