/*
 * Observes AccountViewModel's accounts and shows them as one group of an AccountAdapter, each row
 * carrying the formatted billing address. Tapping a row stores the account in editing, fills four
 * fields and swaps the list for the form. save checks the fields and sends the address for that
 * account. On success it swaps back and asks the model to load the accounts with true, and the
 * observer then renders the result.
 */
package coop.nisc.android.core.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.lifecycle.ViewModelProvider
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.servicelocation.ServiceLocationAddress
import coop.nisc.android.core.server.provider.SettingsProvider
import coop.nisc.android.core.ui.adapter.AccountAdapter
import coop.nisc.android.core.viewmodel.AccountViewModel
import coop.nisc.android.core.viewmodel.LoadableResourceObserver

/**
 * Chooses one of the member's accounts, each listed with its billing address, then edits that address. The server
 * keeps it, and the accounts are loaded from the server again to show it.
 */
class SelectAccountForUpdateBillingAddressActivity : BaseActivity() {
    private lateinit var accountModel: AccountViewModel
    /**
     * Set by edit and read by save.
     */
    private var editing: Account? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        isLoggedIn = true
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_label_update_address)
        setContentView(R.layout.activity_update_billing_address)
        val list = findViewById<ListView>(R.id.account_list)
        accountModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        // The observer takes three handlers: success rebuilds the whole adapter, failure shows an
        // error dialog, and loading calls showLoading.
        accountModel.liveAccounts.observe(this, LoadableResourceObserver({ accounts ->
            removeLoading()
            val adapter = object : AccountAdapter(this, coopSettings) {
                override fun bindRow(item: Any, row: View) = bindAccount(row, item as Account, billingAddress(item), null, false)
            }
            adapter.addGroup(getString(R.string.billing_address_choose_account), ArrayAdapter(this, 0, accounts))
            list.adapter = adapter
        }, {
            removeLoading()
            showMessageDialog(getString(R.string.generic_dialog_title_error), it.message, true, ERROR_TAG)
        }, ::showLoading))
        list.setOnItemClickListener { parent, _, position, _ -> edit(parent.adapter.getItem(position) as Account) }
        findViewById<View>(R.id.save_button).setOnClickListener { save() }
        // Only the first creation asks for the accounts. After a rotation the ViewModel still
        // holds them, and LiveData passes them to the new observer.
        if (savedInstanceState == null) {
            accountModel.getAccounts(false)
        }
    }

    /**
     * Example: street "1 Main St", city "Springfield", state "IL" and zip "62701" fill the
     * format's four arguments in that order. An account with no billing address shows the "none"
     * string.
     */
    private fun billingAddress(account: Account) = account.detail.billingAddress?.let {
        getString(R.string.billing_address_format, it.streetAddress, it.city, it.state, it.zip)
    } ?: getString(R.string.billing_address_none)

    /**
     * The order street, city, state, zip is relied on by edit's zip and by save's destructuring.
     */
    private fun fields() = listOf(R.id.street, R.id.city, R.id.state, R.id.zip).map { findViewById<EditText>(it) }

    private fun edit(account: Account) {
        editing = account
        val address = account.detail.billingAddress
        // A null address gives four nulls, which clears every field.
        fields().zip(listOf(address?.streetAddress, address?.city, address?.state, address?.zip)).forEach { (field, value) -> field.setText(value) }
        findViewById<View>(R.id.account_list).visibility = View.GONE
        findViewById<View>(R.id.billing_address_form).visibility = View.VISIBLE
    }

    /** Every part is needed; once kept, the list shows the accounts as the server now has them. */
    private fun save() {
        val fields = fields()
        // Only the first blank field, in field order, gets the error. The others are marked one at
        // a time on later taps.
        val missing = fields.firstOrNull { it.text.isBlank() }
        if (missing != null) {
            missing.error = getString(R.string.recovery_error_required)
            return
        }
        // Values are trimmed before sending. The blank check above already rejects fields that
        // hold only whitespace.
        val (street, city, state, zip) = fields.map { it.text.toString().trim() }
        // save relies on edit having set editing; the !! throws if it has not.
        val acctNbr = editing!!.summary.id.acctNbr
        // ServiceLocationAddress's second and third arguments are left null.
        call({ injector.getInstance(SettingsProvider::class.java).saveBillingAddress(acctNbr, ServiceLocationAddress(street, null, null, city, state, zip)) }) {
            findViewById<View>(R.id.billing_address_form).visibility = View.GONE
            findViewById<View>(R.id.account_list).visibility = View.VISIBLE
            accountModel.getAccounts(true)
        }
    }
}
