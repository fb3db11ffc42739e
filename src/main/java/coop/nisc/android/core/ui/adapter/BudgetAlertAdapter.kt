/*
 * Shows a RecyclerView with one row per budget alert subscription and a final add button.
 * Positions below the subscription count are subscription rows; the single extra position is the
 * button, built in code with a listener that calls onAdd. Binding matches each subscription to an
 * account by number to find its service location and wires the delete view to onDelete.
 */
package coop.nisc.android.core.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.messenger.notification.BudgetAlertSubscription
import coop.nisc.android.core.pojo.reading.Industry

/** One row per budget alert (its account, fuel, budget and contact, with a delete button), then an add button. */
class BudgetAlertAdapter(
    private val context: Context,
    private val subscriptions: ArrayList<BudgetAlertSubscription>,
    private val accounts: ArrayList<Account>,
    private val onAdd: () -> Unit,
    private val onDelete: (BudgetAlertSubscription) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class SubscriptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val description: TextView = view.findViewById(R.id.budget_alert_description)
        val delete: View = view.findViewById(R.id.budget_alert_delete)
    }

    /**
     * One more than the subscriptions, for the add button at the end; with no subscriptions, only
     * the button shows.
     */
    override fun getItemCount(): Int = subscriptions.size + 1

    /**
     * For example, with 3 subscriptions, positions 0 to 2 are rows and position 3 is the button.
     */
    override fun getItemViewType(position: Int): Int = if (position < subscriptions.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 0) {
            SubscriptionViewHolder(LayoutInflater.from(context).inflate(R.layout.budget_alert_row, parent, false))
        } else {
            // The button is created in code rather than inflated, and its click listener is set
            // once when it is created.
            object : RecyclerView.ViewHolder(Button(context).apply {
                id = R.id.budget_alert_add
                setText(R.string.budget_alert_add)
                setOnClickListener { onAdd() }
            }) {}
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The add button's holder has nothing to bind.
        if (holder !is SubscriptionViewHolder) return
        val subscription = subscriptions[position]
        // Null when no account has the subscription's number; the location then becomes an empty
        // string.
        val account = accounts.firstOrNull { it.summary.id.acctNbr == subscription.acctNbr }
        // The format arguments are the account label, the location, the fuel's industry label or
        // the raw fuel type if no industry matches, the budget, and the contact address.
        holder.description.text = context.getString(
            R.string.budget_alert_row,
            context.getString(R.string.manage_notifications_account, subscription.acctNbr?.toString().orEmpty()),
            account?.summary?.primaryServiceLocation.orEmpty(),
            Industry.getIndustryByName(subscription.fuelType)?.label ?: subscription.fuelType,
            subscription.budgetCost,
            subscription.currentSubscription?.transport?.address.orEmpty()
        )
        // The listener is set again on every bind, so a recycled row deletes the subscription it
        // currently shows.
        holder.delete.setOnClickListener { onDelete(subscription) }
    }
}
