/*
 * Shows a user's accounts grouped by customer and marks which ones have payment extensions or are
 * eligible for one. A tap opens either a detail screen or a terms dialog that leads to creating an
 * extension. Accounts, extensions and a per-account service map come in through the arguments
 * built by newInstance, and they are saved and restored when the fragment is recreated. Eligible
 * account numbers and refreshed extensions arrive from two ViewModels, and the list is bound only
 * once both extensions and eligible accounts are non-null, so whichever arrives last binds it.
 * When an account has several services, installments that share a due date are merged into one
 * before the details are shown.
 */
package coop.nisc.android.core.ui.fragment

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.payment.PaymentExtension
import coop.nisc.android.core.pojo.payment.PaymentExtensionInstallment
import coop.nisc.android.core.pojo.terms.TermsAndConditionsSettings
import coop.nisc.android.core.pojo.utility.CoopConfiguration
import coop.nisc.android.core.ui.activity.CreatePaymentExtensionActivity
import coop.nisc.android.core.ui.activity.PaymentExtensionDetailActivity
import coop.nisc.android.core.ui.adapter.AccountPaymentExtensionAdapter
import coop.nisc.android.core.ui.dialog.TermsAndConditionsDialogFragment
import coop.nisc.android.core.ui.dialog.TermsAndConditionsDialogFragment.OnTermsAndConditionsButtonClickedListener
import coop.nisc.android.core.util.UtilAccount
import coop.nisc.android.core.util.UtilCollection
import coop.nisc.android.core.viewmodel.LoadableResourceObserver
import coop.nisc.android.core.viewmodel.PaymentExtensionAccountListViewModel
import coop.nisc.android.core.viewmodel.PaymentExtensionsViewModel
import java.util.Collections
import java.util.LinkedList
import java.util.TreeMap
import javax.inject.Inject

class PaymentExtensionAccountListFragment : BaseListFragment() {

    private lateinit var paymentExtensionAccountListViewModel: PaymentExtensionAccountListViewModel
    private lateinit var paymentExtensionsViewModel: PaymentExtensionsViewModel

    @Inject
    lateinit var configuration: CoopConfiguration

    @Inject
    lateinit var preferences: SharedPreferences

    /**
     * Unique accounts from newInstance; customerToAccountMap sorts this list in place on every
     * bind.
     */
    private lateinit var accounts: ArrayList<Account>
    private var selectedAccount: Account? = null
    /**
     * A null value means a reload is pending after a successful create, which holds back binding
     * until the new list arrives.
     */
    private var paymentExtensions: ArrayList<PaymentExtension>? = null
    /**
     * Maps an account number to its provider strings, one per account record with that number, as
     * built by getServices.
     */
    private lateinit var services: HashMap<Long, @JvmSuppressWildcards List<String>>
    /**
     * Stays null until the ViewModel answers or state is restored; on a fetch error it becomes
     * empty, so the list still shows but no account counts as eligible.
     */
    private var eligibleAccounts: ArrayList<String>? = null

    private lateinit var adapter: AccountPaymentExtensionAdapter

    /**
     * Set on each tap and used to scroll back after a rebind; it is not saved in
     * onSaveInstanceState, so it starts at 0 after recreation.
     */
    private var selectedPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            // Saved state wins over the arguments; eligibleAccounts is only ever restored here,
            // and having it restored lets onCreateView skip the fetch.
            accounts = savedInstanceState.getParcelableArrayList(ACCOUNTS) ?: arrayListOf()
            paymentExtensions = savedInstanceState.getParcelableArrayList(PAYMENT_EXTENSIONS)
            services = savedInstanceState.getSerializable(SERVICES) as HashMap<Long, List<String>>
            selectedAccount = savedInstanceState.getParcelable(SELECTED_ACCOUNT)
            eligibleAccounts = savedInstanceState.getStringArrayList(ELIGIBLE_ACCOUNTS)
        } else {
            accounts = arguments?.getParcelableArrayList(ACCOUNTS) ?: arrayListOf()
            // With no saved state, extensions default to an empty list rather than null, so
            // binding then waits only on eligible accounts.
            paymentExtensions = arguments?.getParcelableArrayList(PAYMENT_EXTENSIONS) ?: arrayListOf()
            services = arguments?.getSerializable(SERVICES) as HashMap<Long, List<String>>
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The ViewModel fields are lateinit and assigned inside setupObservers, so this call must
        // come before any other use of them, including the fetch below.
        setupObservers()

        // The fetch runs only when nothing was restored; a missing "email" preference is sent as
        // an empty string.
        if (eligibleAccounts == null) {
            val email = preferences.getString("email", "") ?: ""
            paymentExtensionAccountListViewModel.getEligibleAccounts(email)
        }

        // The listener is set in code and not saved with the dialog, so a dialog that the fragment
        // manager re-creates must have it attached again.
        existingTermsDialog?.let {
            it.setOnTermsAndConditionsButtonClickedListener(termsListener)
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val appContext = context
        if (appContext != null) {
            listView.setBackgroundColor(
                ContextCompat.getColor(appContext, R.color.fragment_background)
            )
        }

        // Converts 20dp to pixels for the bottom padding, e.g. 40px at a density of 2.0; with
        // clipToPadding off, rows scroll through that padding instead of being cut at its edge.
        val paddingPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 20f, context!!.resources.displayMetrics
        ).toInt()

        listView.setPadding(0, 0, 0, paddingPx)
        listView.clipToPadding = false

        super.onViewCreated(view, savedInstanceState)

        // Restored extensions and eligible accounts are bound here, since no fetch is made for them.
        if (paymentExtensions != null && eligibleAccounts != null) {
            bindList(paymentExtensions!!, eligibleAccounts!!)
        }
    }

    /**
     * Both observers follow the same pattern: each stores its result, treats an error as an empty
     * list, and binds only when the other value is also present, so the order in which they arrive
     * does not matter.
     */
    private fun setupObservers() {

        paymentExtensionAccountListViewModel =
            ViewModelProviders.of(this).get(PaymentExtensionAccountListViewModel::class.java)

        paymentExtensionAccountListViewModel.liveEligibleAccounts.observe(this, LoadableResourceObserver(
            onSuccess = {
                eligibleAccounts = ArrayList(it ?: emptyList())

                if (paymentExtensions != null && eligibleAccounts != null) {
                    bindList(paymentExtensions!!, eligibleAccounts!!)
                    // Scrolls back to the row that was last tapped, since bindList replaces the
                    // adapter and resets the scroll position.
                    listView.setSelection(selectedPosition)
                    setListShown(true)
                }
            },
            onError = {
                eligibleAccounts = arrayListOf()

                if (paymentExtensions != null && eligibleAccounts != null) {
                    bindList(paymentExtensions!!, eligibleAccounts!!)
                    listView.setSelection(selectedPosition)
                    setListShown(true)
                }
            },
            onLoading = {
                setListShown(false)
            }
        ))

        paymentExtensionsViewModel = ViewModelProviders.of(this).get(PaymentExtensionsViewModel::class.java)

        paymentExtensionsViewModel.livePaymentExtensions.observe(this, LoadableResourceObserver<ArrayList<PaymentExtension>>(
            onSuccess = {
                paymentExtensions = it ?: arrayListOf()

                if (paymentExtensions != null && eligibleAccounts != null) {
                    bindList(paymentExtensions!!, eligibleAccounts!!)
                    listView.setSelection(selectedPosition)
                    setListShown(true)
                }
            },
            onError = {
                paymentExtensions = arrayListOf()

                if (paymentExtensions != null && eligibleAccounts != null) {
                    bindList(paymentExtensions!!, eligibleAccounts!!)
                    listView.setSelection(selectedPosition)
                    setListShown(true)
                }
            },
            onLoading = {
                setListShown(false)
            }
        ))
    }

    /**
     * Extensions and eligible accounts are written only when non-null; a missing key reads back as
     * null in onCreate, which is how a pending reload carries across recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList(ACCOUNTS, accounts)
        outState.putSerializable(SERVICES, services)
        outState.putParcelable(SELECTED_ACCOUNT, selectedAccount)

        paymentExtensions?.let {
            outState.putParcelableArrayList(PAYMENT_EXTENSIONS, it)
        }

        eligibleAccounts?.let {
            outState.putStringArrayList(ELIGIBLE_ACCOUNTS, it)
        }
    }

    /**
     * Extensions are matched by comparing their account number with the account's number turned
     * into a string. Accounts that have extensions open the details, accounts without extensions
     * but eligible open the terms dialog, and any other tap only records the selection.
     */
    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        val account = adapter.getItem(position) as Account
        val accountPaymentExtensions = paymentExtensions?.filter {
            it.accountNumber == account.summary.id.acctNbr.toString()
        } ?: emptyList()
        val collapsedAccountPaymentExtensions = arrayListOf<PaymentExtension>()
        val accountServices = services[account.summary.id.acctNbr] ?: emptyList()

        selectedAccount = account
        selectedPosition = position

        // The collapsed list has the same size as the filtered list, so the isNotEmpty check below
        // can use either one.
        for (paymentExtension in accountPaymentExtensions) {
            if (shouldCollapseMultipleInstallments(paymentExtension, accountServices)) {
                collapsedAccountPaymentExtensions.add(getPaymentExtensionWithCollapsedInstallments(paymentExtension))
            } else {
                collapsedAccountPaymentExtensions.add(paymentExtension)
            }
        }

        if (accountPaymentExtensions.isNotEmpty()) {
            proceedToViewDetails(account, collapsedAccountPaymentExtensions, accountServices)
        } else if (adapter.isEligible(account)) {
            showPaymentExtensionTermsAndConditions()
        }
    }

    /**
     * The services list is copied into an ArrayList because the intent extra needs that type.
     */
    private fun proceedToViewDetails(account: Account, paymentExtensions: List<PaymentExtension>, services: List<String>) {
        val intent = Intent(context, PaymentExtensionDetailActivity::class.java)
        intent.putExtra("coop.nisc.android.core.Account", account as android.os.Parcelable)
        intent.putParcelableArrayListExtra("coop.nisc.android.core.paymentExtensions", ArrayList(paymentExtensions))
        intent.putStringArrayListExtra("coop.nisc.android.core.services", UtilCollection.toArrayList(services))
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    private fun proceedToCreatePaymentExtension() {
        selectedAccount?.let {
            val intent = Intent(context, CreatePaymentExtensionActivity::class.java)
            // Any null along the summary chain sends an empty string instead of failing.
            intent.putExtra("coop.nisc.android.core.AccountNumber", it.summary?.id?.acctNbr?.toString() ?: "")
            intent.putExtra("coop.nisc.android.core.PaymentAmount", selectedAccount?.summary?.accountBalance?.toString() ?: "")
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Request code checked in onActivityResult
            startActivityForResult(intent, 121)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Clearing paymentExtensions stops the observers from binding the eligibility result
        // against stale extensions; both lists are fetched again and the OK result is passed on to
        // the host activity.
        if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
            paymentExtensions = null
            val email = preferences.getString("email", "") ?: ""
            paymentExtensionAccountListViewModel.getEligibleAccounts(email)
            paymentExtensionsViewModel.getPaymentExtensions(true)
            activity?.setResult(resultCode)
        }
    }

    private fun showPaymentExtensionTermsAndConditions() {
        val fm = fragmentManager

        // The tag lookup keeps repeated taps from stacking a second terms dialog.
        if (fm != null && fm.findFragmentByTag("TermsAndConditionsDialogFragment") == null) {
            val dialogFragment = TermsAndConditionsDialogFragment.newInstance(
                createPaymentExtensionTermsAndConditions
            )

            dialogFragment.setOnTermsAndConditionsButtonClickedListener(termsListener)

            dialogFragment.show(fm, "TermsAndConditionsDialogFragment")
        }
    }

    /**
     * The getter builds a new listener object on every access. Both buttons close the dialog, and
     * accept then goes on to create an extension for selectedAccount.
     */
    private val termsListener: OnTermsAndConditionsButtonClickedListener
        get() = object : OnTermsAndConditionsButtonClickedListener {
            override fun onAcceptBtnClicked(termsAndConditions: List<TermsAndConditionsSettings>) {
                dismissTermsDialog()
                proceedToCreatePaymentExtension()
            }

            override fun onDeclineBtnClicked(termsAndConditions: List<TermsAndConditionsSettings>) {
                dismissTermsDialog()
            }
        }

    /**
     * Finds the dialog by the same tag that showPaymentExtensionTermsAndConditions uses, so it
     * also finds one the fragment manager restored.
     */
    private val existingTermsDialog: TermsAndConditionsDialogFragment?
        get() {
            return fragmentManager?.findFragmentByTag("TermsAndConditionsDialogFragment") as TermsAndConditionsDialogFragment?
        }

    private fun dismissTermsDialog() {
        existingTermsDialog?.dismiss()
    }

    /**
     * Built fresh on each access, with the terms text taken from the injected configuration
     * settings.
     */
    private val createPaymentExtensionTermsAndConditions: TermsAndConditionsSettings
        get() {
            return TermsAndConditionsSettings().apply {
                title = getString(R.string.terms_and_conditions_title)
                termsAndConditionsText = configuration.settings.paymentExtensionsTac
            }
        }

    /**
     * Each call builds a new adapter and adds one group per customer, with that customer's
     * accounts sorted by account number. Nothing is bound while the fragment is detached from its
     * activity.
     */
    private fun bindList(paymentExtensions: ArrayList<PaymentExtension>, eligibleAccounts: ArrayList<String>) {
        activity?.let { context ->
            adapter = AccountPaymentExtensionAdapter(
                context,
                configuration.settings,
                paymentExtensions,
                configuration.settings.showPaymentExtensions,
                eligibleAccounts
            )
            listAdapter = adapter

            for (entry in customerToAccountMap.entries) {
                // A layout resource of 0 is passed because this adapter only serves as a container
                // for the group's accounts.
                val childAdapter = ArrayAdapter<Account>(
                    activity!!, 0
                )

                val sortedAccounts = entry.value.sortedBy { it.summary.id.acctNbr }

                for (account in sortedAccounts) {
                    childAdapter.add(account)
                }

                // A group list is created only when an account is added to it, so index 0 always
                // exists.
                val name: String = entry.value[0].detail.custName

                adapter.addGroup(name, childAdapter)
            }
        }
    }

    /**
     * A linked map keeps groups in the order of the comparator sort, so customers appear in that
     * order and each group holds all accounts with the same customer number.
     */
    private val customerToAccountMap: HashMap<Long, ArrayList<Account>>
        get() {
            val map = linkedMapOf<Long, ArrayList<Account>>()

            Collections.sort(accounts, UtilAccount.ACCOUNT_CUSTOMER_AND_ACCOUNT_NUMBER_COMPARATOR)

            for (account in accounts) {
                val custNbr = account.summary.id.custNbr
                val custNbrAccounts = map[custNbr] ?: arrayListOf()
                custNbrAccounts.add(account)
                map[custNbr] = custNbrAccounts
            }

            return map
        }

    /**
     * Returns true only when the account has more than one service and each due date has exactly
     * one installment per service. With services [E, W], due dates d1:[E, W] and d2:[W, E]
     * collapse, while d2:[E] (wrong size) or d2:[E, E] (W missing) do not.
     */
    private fun shouldCollapseMultipleInstallments(paymentExtension: PaymentExtension, services: List<String>): Boolean {
        if (services.size <= 1) {
            return false
        }

        val installments = paymentExtension.installments
        val installmentGroups = HashMap<Long, MutableList<String>>()

        for (installment in installments) {
            val dueDate = installment.dueDate
            val typeOfService = installment.typeService
            val group = installmentGroups.getOrPut(dueDate) { LinkedList() }
            group.add(typeOfService)
        }

        // An extension with no installments is never collapsed.
        if (installmentGroups.keys.isEmpty()) {
            return false
        }

        // Make sure this payment extension has one of each installment for each service
        for (typeOfServices in installmentGroups.values) {
            if (typeOfServices.size != services.size || !typeOfServices.containsAll(services)) {
                return false
            }
        }

        return true
    }

    /**
     * Merges installments by due date into one installment per date under the all-services label,
     * summing the extension, billed and paid amounts and recomputing the amount due after each
     * addition. For example, d1 E extension 50 plus d1 W extension 30 gives one d1 installment of
     * 80. The TreeMap yields the dates in ascending order, and the returned extension carries only
     * the account number and these installments.
     */
    private fun getPaymentExtensionWithCollapsedInstallments(paymentExtension: PaymentExtension): PaymentExtension {
        val accountNumber = paymentExtension.accountNumber
        val installments = paymentExtension.installments
        val installmentGroups = TreeMap<Long, PaymentExtensionInstallment>()

        for (installment in installments) {
            val dueDate = installment.dueDate
            val currentInstallment = installmentGroups[dueDate]

            if (currentInstallment == null) {
                // Create new installment to add to group
                val newInstallment = PaymentExtensionInstallment(
                    getString(R.string.payment_extension_all_services_label),
                    dueDate,
                    installment.extensionAmount,
                    installment.billedAmount,
                    installment.paidAmount
                ).apply {
                    updateAmountDue()
                }

                installmentGroups[dueDate] = newInstallment
            } else {
                // Update existing installment in group
                currentInstallment.apply {
                    this.extensionAmount = this.extensionAmount.add(installment.extensionAmount)
                    this.billedAmount = this.billedAmount.add(installment.billedAmount)
                    this.paidAmount = this.paidAmount.add(installment.paidAmount)
                    updateAmountDue()
                }
            }
        }

        val installmentList = LinkedList<PaymentExtensionInstallment>()

        for ((_, installment) in installmentGroups) {
            installmentList.add(installment)
        }

        return PaymentExtension().apply {
            this.accountNumber = accountNumber
            this.installments = installmentList
        }
    }

    /**
     * These keys are shared by the arguments bundle and the saved state bundle.
     */
    companion object {

        const val ACCOUNTS = "accounts"
        const val SERVICES = "services"
        const val SELECTED_ACCOUNT = "selectedAccount"
        const val PAYMENT_EXTENSIONS = "payment_extensions"
        const val ELIGIBLE_ACCOUNTS = "eligibleAccounts"

        /**
         * The account list is made unique before storing, but the services are built from the full
         * list, so records that share an account number still add one service each.
         */
        @JvmStatic
        fun newInstance(
            accounts: ArrayList<Account>,
            paymentExtensions: ArrayList<PaymentExtension>
        ): PaymentExtensionAccountListFragment {
            return PaymentExtensionAccountListFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(ACCOUNTS, UtilCollection.toArrayList(UtilAccount.getUniqueAccounts(accounts)))
                    putParcelableArrayList(PAYMENT_EXTENSIONS, paymentExtensions)
                    putSerializable(SERVICES, HashMap(getServices(accounts)))
                }
            }
        }

        /**
         * Groups accounts by account number, then maps each group to its providers. For example,
         * two records for account 100 with providers "E" and "W" give {100: ["E", "W"]}.
         */
        fun getServices(accounts: List<Account>): Map<Long, List<String>> {
            // map accounts to a provider list, keyed on accountNumber
            val accountsMap = accounts.fold(mutableMapOf<Long, MutableList<Account>>()) { map, account ->
                val acctNbr = account.summary.id.acctNbr
                if (map[acctNbr] == null) {
                    map[acctNbr] = mutableListOf()
                }
                map[acctNbr]!!.add(account)
                map
            }
            val servicesMap = accountsMap.mapValues { entry ->
                val accountList = entry.value

                accountList.map { account ->
                    account.summary.id.provider
                }
            }
            return servicesMap
        }
    }
}
