/*
 * Shows accounts as check rows in a RecyclerView. A row is checked when its account is in the
 * reconnected list. A tap posts ReconnectEvent on the Otto bus. The adapter never edits either
 * list itself, so whoever handles the event must update reconnected and notify the adapter before
 * a check mark changes.
 */
package coop.nisc.android.core.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.otto.Bus
import coop.nisc.android.core.R
import coop.nisc.android.core.event.payment.ReconnectEvent
import coop.nisc.android.core.pojo.account.Account

/** Rows of accounts to reconnect, checked when chosen; a tap posts a ReconnectEvent unless view-only. */
class ReconnectAccountAdapter(
    private val context: Context,
    private val bus: Bus,
    private val accounts: ArrayList<Account>,
    private val reconnected: ArrayList<Account>,
    private val viewOnly: Boolean
) : RecyclerView.Adapter<ReconnectAccountAdapter.Row>() {

    /**
     * The row layout's root must be a CheckedTextView, because onCreateViewHolder casts the
     * inflated view to one.
     */
    class Row(val text: CheckedTextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Row(
        LayoutInflater.from(context).inflate(R.layout.list_item_reconnect_account, parent, false) as CheckedTextView
    )

    override fun onBindViewHolder(holder: Row, position: Int) {
        val account = accounts[position]
        val summary = account.summary
        holder.text.text = context.getString(
            R.string.reconnect_account_row, summary.id.acctNbr, summary.primaryServiceLocation ?: ""
        )
        /**
         * Membership uses Account.equals, so the reconnected list must hold equal Account objects,
         * not just matching numbers.
         */
        holder.text.isChecked = reconnected.contains(account)
        holder.text.isEnabled = !viewOnly
        /**
         * The click check repeats the viewOnly test, so a tap on a disabled row still posts
         * nothing.
         */
        holder.text.setOnClickListener { if (!viewOnly) bus.post(ReconnectEvent(account)) }
    }

    override fun getItemCount() = accounts.size
}
