/*
 * Loads accounts, then their scheduled payments and stored methods, into one grouped list, and
 * carries out the auto-pay changes and payment cancellations picked from it. The loads chain
 * through view models: accounts arrive in liveAccounts, whose success asks PaymentsViewModel for
 * payments and methods. That second success fills methods and rebuilds the list. Each change ends
 * in reload, either directly or after AutoPaySuccessActivity. The account being changed is kept in
 * changing and in the saved state, because the screens it starts may return to a recreated
 * activity.
 */
package coop.nisc.android.core.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.payment.AutoPayChangeType
import coop.nisc.android.core.pojo.payment.CustomerIdentifierParam
import coop.nisc.android.core.pojo.payment.NiscEAcct
import coop.nisc.android.core.pojo.payment.ScheduledPayment
import coop.nisc.android.core.ui.adapter.GroupedAdapter
import coop.nisc.android.core.ui.dialog.ConfirmationDialogFragment
import coop.nisc.android.core.util.UtilAccount
import coop.nisc.android.core.util.UtilCurrency
import coop.nisc.android.core.util.UtilDate
import coop.nisc.android.core.util.UtilPayment
import coop.nisc.android.core.viewmodel.AccountViewModel
import coop.nisc.android.core.viewmodel.CopyAutoPayViewModel
import coop.nisc.android.core.viewmodel.LoadableResourceObserver
import coop.nisc.android.core.viewmodel.PaymentsViewModel
import java.util.Date

/**
 * The signed-in member's stored payment methods, scheduled payments (a tapped one is cancelled once confirmed) and the
 * auto-pay of each account, through [PaymentsViewModel]. A tapped account offers the stored methods: the chosen one is
 * confirmed in ConfirmAutomaticBillingActivity (request 100), then AutoPaySuccessActivity (ADD) offers to copy it to
 * the other accounts. It also offers to turn the account's auto-pay off, after which AutoPaySuccessActivity (REMOVE)
 * offers to cancel it on the others.
 */
class ManagePaymentMethodsActivity : BaseActivity(), ConfirmationDialogFragment.ConfirmationDialogListener {
    private lateinit var accountModel: AccountViewModel
    private lateinit var paymentsModel: PaymentsViewModel
    private lateinit var copyModel: CopyAutoPayViewModel
    /**
     * Stored methods from the last load; chooseAutoPay offers them and show lists them.
     */
    private var methods: List<NiscEAcct> = emptyList()
    /**
     * The scheduled payment waiting for a Yes in the cancel dialog.
     */
    private var toCancel: ScheduledPayment? = null

    /** The account whose auto-pay is being changed. */
    private var changing: Account? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        isLoggedIn = true
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_label_stored_payment_accounts)
        setContentView(R.layout.activity_manage_payment_methods)
        // Restored here so that results arriving after recreation still know the account.
        changing = savedInstanceState?.getParcelable(CHANGING)
        // The view models outlive recreation, so reload runs only when there is no saved state;
        // the observers then receive the values the view models already hold.
        val models = ViewModelProvider(this)
        accountModel = models.get(AccountViewModel::class.java)
        paymentsModel = models.get(PaymentsViewModel::class.java)
        copyModel = models.get(CopyAutoPayViewModel::class.java)
        // Success here does not remove the loading view, because the payments load it starts keeps
        // the screen waiting. Customer identifiers go into a set, so accounts sharing a customer
        // number and provider give one entry.
        accountModel.liveAccounts.observe(this, LoadableResourceObserver({ accounts ->
            paymentsModel.getScheduledPaymentsAndPaymentMethods(accounts,
                accounts.mapTo(HashSet()) { CustomerIdentifierParam(it.summary.id.custNbr, it.summary.id.provider) })
        }, ::failed, ::showLoading))
        paymentsModel.liveMethodsAndScheduledData.observe(this, LoadableResourceObserver({ data ->
            removeLoading()
            methods = data.paymentMethods
            // The accounts come from liveAccounts' current value; if it holds none, the accounts
            // group is empty.
            show(accountModel.liveAccounts.value?.data.orEmpty(), data.scheduledPayments.orEmpty())
        }, ::failed, ::showLoading))
        // A cancelled scheduled payment starts the whole load again.
        paymentsModel.liveCancelScheduledPayment.observe(this, LoadableResourceObserver({ reload() }, ::failed, ::showLoading))
        copyModel.liveCopyValue.observe(this, LoadableResourceObserver({
            removeLoading()
            copyModel.liveCopyValue.value = null // handled once, not again for a recreated screen
            // The removed method is read from changing, the account as it was before the change,
            // so it still names the method that was turned off.
            succeeded(AutoPayChangeType.REMOVE, changing!!.summary.recurringPaymentMethod!!)
        }, ::failed, ::showLoading))
        // Headers and stored-method rows are disabled by the adapter, so only scheduled payments
        // and accounts reach this listener.
        findViewById<ListView>(R.id.payment_list).setOnItemClickListener { parent, _, position, _ ->
            when (val item = parent.adapter.getItem(position)) {
                is ScheduledPayment -> {
                    toCancel = item
                    ConfirmationDialogFragment.newInstance(getString(R.string.manage_payment_methods_cancel_title),
                        getString(R.string.manage_payment_methods_cancel_message, describe(item)), true, ConfirmationDialogFragment.Buttons.YES_NO)
                        .show(supportFragmentManager, CANCEL_SCHEDULED)
                }
                is Account -> chooseAutoPay(item)
            }
        }
        if (savedInstanceState == null) {
            reload()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(CHANGING, changing)
    }

    /** The accounts with their auto-pay, then their scheduled payments and stored methods. */
    private fun reload() = accountModel.getAccounts(false, false, true)

    /**
     * The shared failure path of all four observers: the loading view is removed and the error is
     * shown.
     */
    private fun failed(error: Throwable) {
        removeLoading()
        showMessageDialog(getString(R.string.generic_dialog_title_error), error.message, false, ERROR_TAG)
    }

    private fun show(accounts: List<Account>, scheduled: List<ScheduledPayment>) {
        // Group headers are Strings and take view type 0; every other item takes type 1.
        val adapter = object : GroupedAdapter() {
            override fun getItemViewType(position: Int) = if (getItem(position) is String) 0 else 1

            override fun isEnabled(position: Int) = getItem(position) is ScheduledPayment || getItem(position) is Account

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = getItem(position)
                // Each row is inflated anew; convertView is not reused.
                val row = layoutInflater.inflate(if (item is String) R.layout.list_header_billable else android.R.layout.simple_list_item_1,
                    parent, false) as TextView
                // An account shows its auto-pay method when it has one, and a no-auto-pay line
                // otherwise.
                row.text = when (item) {
                    is NiscEAcct -> label(item)
                    is ScheduledPayment -> describe(item)
                    is Account -> item.summary.recurringPaymentMethod?.let { getString(R.string.manage_payment_methods_auto_pay, item.summary.id.acctNbr, label(it)) }
                        ?: getString(R.string.manage_payment_methods_no_auto_pay, item.summary.id.acctNbr)
                    else -> item as String
                }
                return row
            }
        }
        // The ArrayAdapters only hold the items, and the getView above never inflates their layout
        // 0. Groups appear in this order: methods, scheduled payments, accounts.
        adapter.addGroup(getString(R.string.settings_label_stored_payment_accounts), ArrayAdapter(this, 0, methods))
        adapter.addGroup(getString(R.string.manage_payment_methods_scheduled), ArrayAdapter(this, 0, scheduled))
        adapter.addGroup(getString(R.string.bill_pay_title_manage_auto_pay), ArrayAdapter(this, 0, accounts))
        findViewById<ListView>(R.id.payment_list).adapter = adapter
    }

    /**
     * Null parts are dropped, so a method without a masked number shows only its display name.
     */
    private fun label(method: NiscEAcct) =
        listOfNotNull(UtilPayment.getDisplayForPaymentMethod(method), UtilPayment.getShortenedMaskedNumber(method.account?.maskedNbr)).joinToString(" ")

    /**
     * paymentDate is milliseconds since the epoch; it is turned into a Date and formatted in the
     * default date style.
     */
    private fun describe(payment: ScheduledPayment) = getString(R.string.manage_payment_methods_scheduled_payment,
        UtilCurrency.formatCurrency(payment.amount), UtilDate.getDefaultDateInstance().format(Date(payment.paymentDate)), payment.acctNbr)

    /** Offers the stored methods the account can take for auto-pay, and turning off the auto-pay it has. */
    private fun chooseAutoPay(account: Account) {
        val current = account.summary.recurringPaymentMethod
        // Only methods the account can take are offered.
        val choices = methods.filter { UtilAccount.canUsePaymentMethod(account, it) }
        // The turn-off entry is added only when the account has auto-pay, and it is always last.
        // With two usable methods and auto-pay on, the labels are [m1, m2, turn off], and index 2
        // turns auto-pay off.
        val labels = choices.map { label(it) } + listOfNotNull(current?.let { getString(R.string.manage_payment_methods_turn_off) })
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.manage_payment_methods_auto_pay_for, account.summary.id.acctNbr))
            .setItems(labels.toTypedArray()) { _, which ->
                changing = account
                // changing is set before either path, so later results know which account was
                // changed.
                if (which < choices.size) {
                    startActivityForResult(Intent(this, ConfirmAutomaticBillingActivity::class.java)
                        .putExtra("coop.nisc.android.core.Account", account as Parcelable)
                        .putExtra("coop.nisc.android.core.NiscEAcct", choices[which]), CONFIRM_AUTO_PAY)
                } else {
                    // Reached only through the turn-off entry, which exists only when current is
                    // not null; the result arrives in liveCopyValue.
                    copyModel.copyAutoPayMethod(null, true, listOf(current!!))
                }
            }
            .show()
    }

    /**
     * The success screen receives the change type, the account being changed and the method that
     * was added or removed.
     */
    private fun succeeded(changeType: AutoPayChangeType, method: NiscEAcct) =
        startActivityForResult(Intent(this, AutoPaySuccessActivity::class.java)
            .putExtra("coop.nisc.android.core.autoPayChangeType", changeType)
            .putExtra("coop.nisc.android.core.Account", changing as Parcelable)
            .putExtra("coop.nisc.android.core.NiscEAcct", method), AUTO_PAY_SUCCESS)

    override fun confirmDialogYesClicked(tag: String?) {
        // The result of the cancellation arrives through liveCancelScheduledPayment, which
        // triggers a reload.
        toCancel?.let { paymentsModel.cancelScheduledPayment(it) }
    }

    /**
     * The confirmed method goes on to the success screen. ConfirmAutomaticBillingActivity passes on its own screen's
     * results 10 (done: the lists are loaded again) and 12 (cancelled: nothing changed). Whatever the success screen
     * did, the lists are loaded again.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // RESULT_OK expects the confirmed method back in the result data.
            requestCode == CONFIRM_AUTO_PAY && resultCode == RESULT_OK ->
                succeeded(AutoPayChangeType.ADD, data!!.getParcelableExtra("coop.nisc.android.core.NiscEAcct")!!)
            requestCode == CONFIRM_AUTO_PAY && resultCode == 10 -> reload()
            requestCode == AUTO_PAY_SUCCESS -> reload()
        }
    }

    companion object {
        private const val CONFIRM_AUTO_PAY = 100
        private const val AUTO_PAY_SUCCESS = 101
        /**
         * Dialog tag for cancelling a scheduled payment; confirmDialogYesClicked does not check
         * it.
         */
        private const val CANCEL_SCHEDULED = "cancelScheduled"
        private const val CHANGING = "changing"
    }
}
