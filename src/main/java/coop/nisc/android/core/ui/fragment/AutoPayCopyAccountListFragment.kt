/*
 * Shows the user's active accounts grouped by customer number so they can pick the accounts that
 * receive a copy of an auto-pay payment method, or whose auto-pay is cancelled. Accounts arrive
 * through a reactive subscriber and payment extensions through a view model, each independently;
 * whichever arrives second calls bindList, because binding needs both. Row clicks toggle
 * checkboxes and keep selectedAccounts in step, which drives the Save button. Save turns the
 * selection into one NiscEAcct per account and service and passes them to CopyAutoPayViewModel,
 * whose result opens a success or error dialog. The loaded lists and the selection are kept across
 * recreation through the saved instance state.
 */
package coop.nisc.android.core.ui.fragment

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView

import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson

import coop.nisc.android.core.R
import coop.nisc.android.core.accounts.AccountRetrievalModelController
import coop.nisc.android.core.log.impl.Logger
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.account.AccountRetrievalResult
import coop.nisc.android.core.pojo.payment.NiscEAcct
import coop.nisc.android.core.pojo.payment.PaymentExtension
import coop.nisc.android.core.pojo.utility.CoopConfiguration
import coop.nisc.android.core.server.response.DataProviderException
import coop.nisc.android.core.ui.activity.BaseActivity
import coop.nisc.android.core.ui.activity.BaseSinglePaneActivity
import coop.nisc.android.core.ui.adapter.AccountAdapter
import coop.nisc.android.core.ui.adapter.AccountAndPaymentAdapter
import coop.nisc.android.core.ui.widget.ContentEmptyProgressView
import coop.nisc.android.core.ui.widget.CustomCheckBox
import coop.nisc.android.core.util.UtilAccount
import coop.nisc.android.core.util.UtilBillPay
import coop.nisc.android.core.util.UtilCollection
import coop.nisc.android.core.viewmodel.CopyAutoPayViewModel
import coop.nisc.android.core.viewmodel.LoadableResourceObserver
import coop.nisc.android.core.viewmodel.PaymentExtensionsViewModel

import io.reactivex.subscribers.ResourceSubscriber

import java.util.ArrayList
import java.util.HashMap

import javax.inject.Inject

@Suppress("TooManyFunctions")
class AutoPayCopyAccountListFragment : BaseDisposableAwareListFragment() {
    private lateinit var cancelButton: Button
    private lateinit var saveButton: Button
    private lateinit var adapter: AccountAndPaymentAdapter
    /**
     * True selects copy mode and false selects cancel mode; the value is replaced by the fragment
     * arguments in onActivityCreated.
     */
    var isCopyingEft: Boolean = true
    /**
     * Accounts the user has checked; Save is enabled exactly while this is non-empty.
     */
    var selectedAccounts = arrayListOf<Account>()
    private var accountAndPaymentList = arrayListOf<AccountAndPaymentAdapter.AccountAndPayment>()
    /**
     * Null means extensions have not loaded yet; an empty list means they loaded or failed, which
     * still lets bindList run.
     */
    private var paymentExtensions: ArrayList<PaymentExtension>? = null
    /**
     * Existing recurring methods from the account retrieval result, keyed by account number and
     * read by getPaymentMethodForAccount.
     */
    private var recurringPaymentMethods = emptyMap<Long,List<NiscEAcct>>()
    private lateinit var paymentExtensionsViewModel: PaymentExtensionsViewModel
    private lateinit var copyAutoPayViewModel: CopyAutoPayViewModel
    private lateinit var loadingIndicator: ContentEmptyProgressView
    /**
     * The method being copied or cancelled, handed back unchanged when the user cancels.
     */
    private lateinit var paymentMethod: NiscEAcct
    /**
     * The account the flow started from; bindList replaces it with the matching instance from the
     * retrieved list and leaves it out of the rows.
     */
    private lateinit var selectedAccount: Account

    @Inject
    lateinit var accountRetrievalController: AccountRetrievalModelController

    @Inject
    lateinit var configuration: CoopConfiguration

    @Inject
    lateinit var preferences: SharedPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = LayoutInflater.from(activity).inflate(R.layout.multi_select_list, container, false)

        loadingIndicator = view.findViewById(R.id.progress_switcher)
        saveButton = view.findViewById(R.id.continue_button)
        cancelButton = view.findViewById(R.id.cancel_button)
        saveButton.text = context?.getString(R.string.generic_btn_save)

        saveButton.setOnClickListener {
            // In copy mode the source account's gateway record id is sent and the flag is false;
            // in cancel mode the id is null and the flag is true.
            copyAutoPayViewModel.copyAutoPayMethod(if(isCopyingEft) selectedAccount.summary.recurringPaymentMethod?.gatewayRecordId else null, !isCopyingEft, getTargetPaymentMethods())
        }
        cancelButton.setOnClickListener {
            // the result code tells the caller which flow was backed out of
            val resultCode = if (isCopyingEft) 706 else 707
            val intent = Intent()
            // The original payment method travels back with the result so the caller gets the same
            // object it passed in.
            activity?.setResult(resultCode, intent.putExtra("coop.nisc.android.core.NiscEAcct", paymentMethod))
            activity?.finish()
        }

        // Must run before the next line, because it initialises the lateinit view models that the
        // next line uses.
        setupObserver()
        // Passes true only while this instance holds no payment extensions.
        paymentExtensionsViewModel.getPaymentExtensions(paymentExtensions == null)

        return view
    }

    private fun setupObserver(){
        paymentExtensionsViewModel = ViewModelProviders.of(this).get(PaymentExtensionsViewModel::class.java)

        paymentExtensionsViewModel.livePaymentExtensions.observe(this, LoadableResourceObserver<ArrayList<PaymentExtension>>(
            { data ->
                paymentExtensions = data
                // If accounts have not arrived yet, AccountListSubscriber.onNext binds once they
                // do.
                if (!accountAndPaymentList.isEmpty()) {
                    bindList()
                }
            },
            { error ->
                paymentExtensions = arrayListOf()
                if (!accountAndPaymentList.isEmpty()) {
                    bindList()
                }
                loadingIndicator.showContentView()
                Logger.w(javaClass, "A problem occurred fetching payment extensions", error)},
            { loadingIndicator.showProgressView() }))

        copyAutoPayViewModel = ViewModelProviders.of(this).get(CopyAutoPayViewModel::class.java)

        copyAutoPayViewModel.liveCopyValue.observe(this, LoadableResourceObserver<Int>(
            {
                hideProgressDialog()

                val title = getString(if (isCopyingEft) R.string.bill_pay_dialog_title_autopay_copy_success else R.string.bill_pay_dialog_title_autopay_cancel_success)
                // The selection size both picks the plural form and fills the number, so three
                // accounts gives the plural message with 3 in it.
                val message = resources.getQuantityString(if(isCopyingEft) R.plurals.bill_pay_message_auto_pay_copy_success else R.plurals.bill_pay_message_auto_pay_cancel_success, selectedAccounts.size, selectedAccounts.size)

                // Stores the selected accounts on the hosting activity's own intent before the
                // success dialog is shown.
                activity!!.intent.putExtra("coop.nisc.android.core.AccountList", selectedAccounts)
                (activity as BaseActivity).showMessageDialog(title, message, false, SUCCESS_DIALOG_TAG)
            },
            {
                hideProgressDialog()

                val errorMessage = getString(if (isCopyingEft) R.string.bill_pay_dialog_error_copying_to_other_auto_pay_accounts else R.string.bill_pay_dialog_error_canceling_other_auto_pay_accounts)
                (activity as BaseActivity).showMessageDialog(getString(R.string.generic_dialog_title_error), errorMessage, true, ERROR_DIALOG_TAG)
            },
            { showProgressDialog() }))
    }

    /**
     * Builds one target per account and service. An account 1234 with service "E|W" gives keys
     * "E_1234" and "W_1234", so two targets; a repeated key keeps only the last one, and the
     * result follows HashMap order, not selection order.
     */
    private fun getTargetPaymentMethods(): List<NiscEAcct> {
        val acctHashMap = HashMap<String,NiscEAcct>()
        // The gateway company id wins when set; otherwise the plain company id is used.
        val companyId = if (configuration.gatewayCompanyId != null) configuration.gatewayCompanyId else configuration.companyId

        for (account in selectedAccounts) {
            val accountSummary = account.summary
            val services = accountSummary.service.split("|")
            val gson = Gson()

            for (service in services) {
                var acctTarget = NiscEAcct()
                val existingAccountPaymentMethod: NiscEAcct? = getPaymentMethodForAccount(account, service)

                //if the account already has a recurring payment method for this service, copy it instead
                if (existingAccountPaymentMethod != null) {
                    // Serialising and parsing again gives a separate copy, so the edits below
                    // leave the object held in recurringPaymentMethods unchanged.
                    val copiedAcctString = gson.toJson(existingAccountPaymentMethod)
                    acctTarget = gson.fromJson(copiedAcctString, NiscEAcct::class.java)
                    acctTarget.typeServiceGrp = service
                    acctTarget.userName = "MOB"
                    acctTarget.contactEmailAddress = preferences.getString("user", "")
                    acctTarget.contactTrackingReasonCd = UtilBillPay.getContactTrackingReasonForAutoPay(configuration)
                } else {
                    acctTarget.typeServiceGrp = service
                    acctTarget.accountNbr = accountSummary.id.acctNbr.toString()
                    acctTarget.customerNbr = accountSummary.id.custNbr.toString()
                    acctTarget.paymentAppCd = "REC"
                    acctTarget.companyID = companyId

                    // The card switch is taken from the source account's recurring method and is
                    // only set when that method exists.
                    val recPayMethod = selectedAccount.summary.recurringPaymentMethod
                    if (recPayMethod != null) {
                        acctTarget.isCardSw = (selectedAccount.summary.recurringPaymentMethod?.isCardSw)!!
                    }
                    acctTarget.userName = "MOB"
                    acctTarget.contactEmailAddress = preferences.getString("user", "")
                    acctTarget.contactTrackingReasonCd = UtilBillPay.getContactTrackingReasonForAutoPay(configuration)
                }
                // Account number plus service makes the key, so the same pair never yields two
                // targets.
                acctHashMap.put("${service}_${account.summary.id.acctNbr}", acctTarget)
            }
        }

        return UtilCollection.toArrayList<NiscEAcct>(acctHashMap.values)
    }

    /**
     * Returns the first stored method for this account whose service group equals the service; it
     * returns null when the account has no entry, the list is empty, or nothing matches.
     */
    private fun getPaymentMethodForAccount(account : Account, service: String): NiscEAcct? {
        val accountNumberKey = account.summary.id.acctNbr
        recurringPaymentMethods[accountNumberKey]?.let { paymentMethods ->
            if (paymentMethods.isNotEmpty()) {
                for (paymentMethod in paymentMethods) {
                    if (service == paymentMethod.typeServiceGrp) {
                        return paymentMethod
                    }
                }
            }
        }
        return null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Missing keys become empty lists, so after a restore paymentExtensions is never null even
        // if it was never loaded.
        savedInstanceState?.let { bundle ->
            accountAndPaymentList = bundle.getParcelableArrayList(ACCOUNTS_AND_PAYMENTS) ?: arrayListOf()
            paymentExtensions = bundle.getParcelableArrayList(PAYMENT_EXTENSIONS) ?: arrayListOf()
            selectedAccounts = bundle.getParcelableArrayList(SELECTED_ACCOUNTS) ?: arrayListOf()
        }
        arguments?.let {
            isCopyingEft = arguments!!.getBoolean(IS_COPYING_EFT)
            // Both values are required arguments; newInstance always supplies them, and the !!
            // fails if another caller leaves them out.
            paymentMethod = arguments!!.getParcelable(PAYMENT_METHOD)!!
            selectedAccount = arguments!!.getParcelable(SELECTED_ACCOUNT)!!
        }
        // Restores the enabled state of Save from the restored selection.
        saveButton.isEnabled = selectedAccounts.isNotEmpty()
        // With restored accounts the list binds at once, without waiting for a new fetch.
        if (!accountAndPaymentList.isEmpty() && paymentExtensions != null ) {
            bindList()
        }

        // Selection is tracked by the row checkboxes and selectedAccounts, not by the ListView.
        listView.choiceMode = ListView.CHOICE_MODE_NONE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(ACCOUNTS_AND_PAYMENTS, accountAndPaymentList)
        outState.putParcelableArrayList(PAYMENT_EXTENSIONS, paymentExtensions)
        outState.putParcelableArrayList(SELECTED_ACCOUNTS, selectedAccounts)
    }

    override fun onCreateDisposables() {
        // Fetches only when no accounts are held, so a restored list is not loaded again.
        if (accountAndPaymentList.isEmpty()) {
            loadingIndicator.showProgressView()
            // A plain AccountAdapter fills the list while loading, until bindList installs the
            // grouped adapter.
            listAdapter = AccountAdapter(context, configuration.settings)
            accountAndPaymentList = arrayListOf()

            addDisposable(
                    accountRetrievalController
                            .getFlowable(AccountRetrievalModelController.Parameters(true, true, true, null))
                            .subscribeWith(AccountListSubscriber())
            )
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        super.onListItemClick(l, v, position, id)

        val checkbox = v.findViewById<CustomCheckBox>(R.id.copy_checkbox)

        // Rows with a disabled checkbox ignore clicks and never join the selection.
        if (checkbox.isEnabled) {
            checkbox.toggle()

            if (checkbox.isChecked) {
                selectedAccounts.add((adapter.getItem(position) as AccountAndPaymentAdapter.AccountAndPayment).account)
                saveButton.isEnabled = true
            }
            else {
                selectedAccounts.remove((adapter.getItem(position) as AccountAndPaymentAdapter.AccountAndPayment).account)
                // Save is turned off only when the last checked account is removed.
                if (selectedAccounts.isEmpty()) {
                    saveButton.isEnabled = false
                }
            }
        }
    }

    private fun showProgressDialog() {
        (activity as BaseActivity).showProgressDialog(null, getString(R.string.generic_dialog_msg_saving), false, PROGRESS_DIALOG_TAG)
    }

    private fun hideProgressDialog() {
        (activity as BaseActivity).hideProgressDialog(PROGRESS_DIALOG_TAG)
    }

    private fun bindList() {
        loadingIndicator.showContentView()

        // getBoolean gives false when the key is absent, and newInstance never sets it, so prepaid
        // accounts are removed unless a caller sets it to true.
        if (arguments?.getBoolean(INCLUDE_PREPAID) == false) {
            // Prepaid entries are gathered first and removed afterwards, so the list is not
            // changed while it is being iterated.
            val accountAndPaymentListCopy = arrayListOf<AccountAndPaymentAdapter.AccountAndPayment>()

            accountAndPaymentList.forEach { accountAndPayment ->
                if (UtilAccount.isAccountPrepaid(accountAndPayment.account)) {
                    accountAndPaymentListCopy.add(accountAndPayment)
                }
            }

            accountAndPaymentListCopy.forEach { accountAndPayment ->
                accountAndPaymentList.remove(accountAndPayment)
            }
        }

        val customerNumberToAccountListMap: Map<Long, List<AccountAndPaymentAdapter.AccountAndPayment>> = generateCustomerToAccountMap()

        // Any earlier adapter is replaced on each bind, so rebinding after a restore or a late
        // extension load starts from fresh groups.
        adapter = AccountAndPaymentAdapter(activity, configuration.settings, paymentExtensions, configuration.settings.showPaymentExtensions)
        listAdapter = adapter
        val adapterContext = context

        if (adapterContext != null) {
            for (customerNumberToAccountsGroup in customerNumberToAccountListMap) {
                val adapterGroup = ArrayAdapter<AccountAndPaymentAdapter.AccountAndPayment>(adapterContext, 0)
                for (accountAndPayment in customerNumberToAccountsGroup.value) {
                    // The source account is matched by account number and service string; it is
                    // not offered as a target, and selectedAccount takes the retrieved instance.
                    if(accountAndPayment.account.summary.id.acctNbr == selectedAccount.summary.id.acctNbr && accountAndPayment.account.summary.service == selectedAccount.summary.service){
                        selectedAccount = accountAndPayment.account
                    } else {
                        adapterGroup.add(accountAndPayment)
                    }
                }
                // Each map entry holds at least one account, so index 0 is safe; a group whose
                // only account is the source account is still added with no rows.
                adapter.addGroup(customerNumberToAccountsGroup.value[0].account.detail.custName, adapterGroup)
            }
        }

        adapter.notifyDataSetChanged()

        // The count still includes the source account, so one account means there is nothing to
        // copy to and a single-pane host is closed; zero shows the no-accounts dialog.
        if (accountAndPaymentList.size == 1) {
            if (activity is BaseSinglePaneActivity) {
                activity!!.finish()
            }
        } else if (accountAndPaymentList.size < 1) {
            handleNoAccounts()
        }
    }

    private fun generateCustomerToAccountMap(): Map<Long, List<AccountAndPaymentAdapter.AccountAndPayment>> {
        val customerNumberToAccountListMap = hashMapOf<Long, MutableList<AccountAndPaymentAdapter.AccountAndPayment>>()

        if (!accountAndPaymentList.isEmpty()) {
            for (accountAndPayment in accountAndPaymentList) {
                // Fetches or creates the list for this customer number and stores it back, keeping
                // entries in their list order within each group.
                var accountsList: MutableList<AccountAndPaymentAdapter.AccountAndPayment>? = customerNumberToAccountListMap[accountAndPayment.account.summary.id.custNbr]
                if (accountsList == null) {
                    accountsList = arrayListOf()
                }
                accountsList.add(accountAndPayment)
                customerNumberToAccountListMap[accountAndPayment.account.summary.id.custNbr] = accountsList
            }
        }

        return customerNumberToAccountListMap
    }

    private fun handleNoAccounts() {
        if (activity != null) {
            (activity as BaseActivity).showMessageDialog(getString(R.string.generic_dialog_title_error), getString(R.string.bill_pay_dialog_no_accounts), true, NO_ACCOUNTS_DIALOG_TAG)
        }
    }

    /**
     * Every account gets the same payment method; the last flag is true in cancel mode, matching
     * the flag sent on save.
     */
    fun accountsToAccountAndPaymentList(accounts: Collection<Account>, paymentType: NiscEAcct): ArrayList<AccountAndPaymentAdapter.AccountAndPayment> {
        val accountAndPaymentList = arrayListOf<AccountAndPaymentAdapter.AccountAndPayment>()

        if (!UtilCollection.isNullOrEmpty(accounts)) {
            for (account in accounts) {
                accountAndPaymentList.add(AccountAndPaymentAdapter.AccountAndPayment(account, paymentType, false, !isCopyingEft))
            }
        }

        return accountAndPaymentList
    }

    private inner class AccountListSubscriber : ResourceSubscriber<AccountRetrievalResult>() {
        override fun onNext(result: AccountRetrievalResult) {
            // Only a result code of 300 fills the list; any other code leaves the loading state
            // unchanged.
            if (result.resultCode == 300) {
                loadingIndicator.showContentView()
                // Only active accounts are offered as targets.
                accountAndPaymentList = accountsToAccountAndPaymentList(UtilAccount.getActiveAccounts(result.accounts), paymentMethod)
                recurringPaymentMethods = result.recurringPaymentMethods

                // If extensions have not loaded yet, their observer binds the list when they
                // arrive.
                if (paymentExtensions != null) {
                    bindList()
                }
            }
        }

        override fun onError(t: Throwable) {
            loadingIndicator.showContentView()
            if (t is DataProviderException) {
                // A result code of 400 selects the no-internet message, and any other code selects
                // the generic one.
                val errorMessage: Int = if (t.resultCode == 400) {
                    R.string.account_text_unable_to_get_accounts_no_internet
                } else {
                    R.string.account_text_unable_to_get_accounts
                }

                (activity as BaseActivity).showMessageDialog(getString(R.string.generic_dialog_title_error), getString(errorMessage), true, ERROR_DIALOG_TAG)
                // Any accounts already held are rebound so the list stays usable behind the error
                // dialog.
                if (!accountAndPaymentList.isEmpty() && paymentExtensions != null) {
                    bindList()
                }
            } else {
                // Other exceptions go to the activity first; if it does not handle them a generic
                // error dialog is shown and nothing is logged. Handled exceptions and throwables
                // that are not Exceptions are only logged.
                if (t is Exception && !(activity as BaseActivity).maybeHandleException(t)) {
                    (activity as BaseActivity).showMessageDialog(getString(R.string.generic_dialog_title_error), getString(R.string.account_text_unable_to_get_accounts), true, ERROR_DIALOG_TAG)
                    return
                }
                Logger.w(javaClass, "A problem occurred fetching accounts", t)
            }
        }

        /**
         * Completion needs no work because all results are handled in onNext.
         */
        override fun onComplete() {}
    }

    companion object {
        /**
         * Bundle keys for arguments and saved state; this key is read by bindList but newInstance
         * never writes it.
         */
        private val INCLUDE_PREPAID = "includePrepaid"
        private val IS_COPYING_EFT = "isCopyingEft"
        private val PAYMENT_METHOD = "paymentMethod"
        private val SELECTED_ACCOUNT = "selectedAccount"
        private val PAYMENT_EXTENSIONS = "paymentExtensions"
        private val ACCOUNTS_AND_PAYMENTS = "accountsAndPayments"
        private val NO_ACCOUNTS_DIALOG_TAG = "noAccountsDialog"
        private val SELECTED_ACCOUNTS = "selectedAccounts"
        private val ERROR_DIALOG_TAG = "errorDialog"
        private val SUCCESS_DIALOG_TAG = "successTag"
        private val PROGRESS_DIALOG_TAG = "autoPayCopyCancelProgressDialog"

        /**
         * Puts the mode, the payment method and the source account in the arguments, which
         * onActivityCreated requires and reads back.
         */
        @JvmStatic
        fun newInstance(isCopyingEft: Boolean, paymentMethod: NiscEAcct, selectedAccount: Account): AutoPayCopyAccountListFragment {
            val fragment = AutoPayCopyAccountListFragment()
            val args = Bundle()
            args.putBoolean(IS_COPYING_EFT, isCopyingEft)
            args.putParcelable(PAYMENT_METHOD, paymentMethod)
            args.putParcelable(SELECTED_ACCOUNT, selectedAccount)

            fragment.arguments = args
            return fragment
        }
    }
}
