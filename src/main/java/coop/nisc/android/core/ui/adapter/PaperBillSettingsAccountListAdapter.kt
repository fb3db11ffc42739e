/*
 * Lists accounts with a switch for each one. The switch is on when the account's printed bill is
 * off. Toggling it opens PaperlessBillSettingsDialogFragment in the given fragment's child
 * manager, which asks for confirmation of the new state. The adapter does not change the Account
 * itself; the confirmation outcome is handled outside this adapter.
 */
package coop.nisc.android.core.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.ui.dialog.PaperlessBillSettingsDialogFragment
import coop.nisc.android.core.ui.fragment.PaperBillSettingsFragment
import coop.nisc.android.core.ui.widget.CustomSwitch

/** One row per account with a paperless switch (on = no printed bill); a change asks for confirmation. */
class PaperBillSettingsAccountListAdapter(
    private val context: Context,
    private val fragment: PaperBillSettingsFragment,
    private val accounts: ArrayList<Account>
) : BaseAdapter() {

    override fun getCount(): Int = accounts.size

    override fun getItem(position: Int): Account = accounts[position]

    /**
     * An account with no number gets id 0, so several such rows would share an id.
     */
    override fun getItemId(position: Int): Long = accounts[position].summary.id.acctNbr ?: 0L

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused, so every field below is set again on each call.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.paperless_bill_settings_row, parent, false)
        val account = accounts[position]
        view.findViewById<TextView>(R.id.paperless_account_text).text =
            context.getString(R.string.paperless_bill_settings_account, account.summary.id.acctNbr, account.detail.custName ?: "")
        val switch = view.findViewById<CustomSwitch>(R.id.paperless_account_switch)
        // The old listener comes off before the state is set, so a listener left on a recycled
        // view, which belongs to another account, is not attached while isChecked changes.
        switch.setListener(null)
        switch.isChecked = !account.summary.isPrintedBillOn
        // By the time the listener runs, the switch already shows its new state. !switch.isChecked
        // is therefore the requested printed-bill state: switching on asks for printed bills off.
        // The allAccounts argument is false, so the dialog covers this one account.
        switch.setListener {
            fragment.childFragmentManager.beginTransaction()
                .add(PaperlessBillSettingsDialogFragment.newInstance(account, !switch.isChecked, false), "paperlessBillSettingsDialogFragment")
                .commit()
        }
        return view
    }
}
