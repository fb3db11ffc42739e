/*
 * Shows the user's accounts as a checkable list grouped by customer and hands the checked accounts
 * to the hosting activity. Accounts come from saved state, then intent extras, then the repository
 * if both gave none. bindList optionally drops prepaid accounts and keeps one entry per account
 * number. It then groups and sorts the rest into MultiAccountSelectAdapter groups. bindList runs
 * once payment extensions arrive through the view model, or at once when the configuration turns
 * them off. Row clicks keep selectedAccounts and the continue button's enabled state in step, and
 * continue sends that list to MultiAccountListener.
 */
package coop.nisc.android.core.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.lifecycle.ViewModelProviders
import coop.nisc.android.core.R
import coop.nisc.android.core.database.repository.AccountRepository
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.payment.PaymentExtension
import coop.nisc.android.core.pojo.utility.CoopConfiguration
import coop.nisc.android.core.ui.adapter.AccountAdapter
import coop.nisc.android.core.ui.adapter.MultiAccountSelectAdapter
import coop.nisc.android.core.ui.adapter.MultiAccountSelectAdapter.AccountAndCheckedStatus
import coop.nisc.android.core.ui.widget.CustomCheckBox
import coop.nisc.android.core.util.UtilAccount
import coop.nisc.android.core.viewmodel.LoadableResourceObserver
import coop.nisc.android.core.viewmodel.PaymentExtensionsViewModel
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedList
import javax.inject.Inject

/**
 * A simple [BaseListFragment] subclass.
 */
class MultiAccountSelectListFragment : BaseListFragment() {

    /**
     * Read in onCreateView, so it must be injected before the view is created or the lateinit
     * access throws.
     */
    @Inject
    lateinit var configuration: CoopConfiguration

    /**
     * Used in onCreateView only when neither saved state nor the intent supplied any accounts.
     */
    @Inject
    lateinit var accountRepository: AccountRepository

    /**
     * Assigned in setupObserver, which onCreateView calls before it asks this view model for
     * payment extensions.
     */
    private lateinit var paymentExtensionsViewModel: PaymentExtensionsViewModel
    /**
     * Set in onAttach to the hosting activity; onAttach throws if the activity does not implement
     * the interface.
     */
    private lateinit var multiAccountListener: MultiAccountListener

    /**
     * Replaced on every bindList call. Row clicks read it, and rows only exist once bindList has
     * set it as the list adapter.
     */
    private lateinit var adapter: AccountAdapter

    /**
     * Bundle keys shared by onSaveInstanceState and the restore branch of onCreateView; the three
     * boolean flags use literal keys instead.
     */
    private val PAYMENT_EXTENSIONS: String = "paymentExtensions"
    private val SELECTED_ACCOUNTS: String = "selectedAccounts"
    private val ACCOUNT_AND_CHECKED_LIST: String = "accountAndCheckedList"
    private val LOADING: String = "loading"

    /**
     * Accounts the user has checked, in click order; this exact list is passed to saveClicked when
     * continue is pressed.
     */
    private var selectedAccounts = ArrayList<Account>()
    private var paymentExtensions = ArrayList<PaymentExtension>()

    /**
     * Set true by the view model's loading callback and false at the end of bindList; onResume
     * uses it to show or hide the loading view.
     */
    private var loading: Boolean = false
    private var showDueAmounts: Boolean = false
    /**
     * When false, bindList removes prepaid accounts from the working list before grouping.
     */
    private var includePrepaid: Boolean = false
    /**
     * When true, bindList keeps only one entry per account number.
     */
    private var rollUpAccounts: Boolean = false

    private lateinit var continueButton: Button
    private lateinit var cancelButton: Button

    /**
     * Working list that bindList filters, rolls up and groups; it is saved and restored so checked
     * states survive recreation.
     */
    private var accountAndCheckedList = ArrayList<AccountAndCheckedStatus>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val view = LayoutInflater.from(requireActivity()).inflate(
            R.layout.multi_select_list,
            container,
            false
        )

        continueButton = view.findViewById<View>(R.id.continue_button) as Button
        cancelButton = view.findViewById<View>(R.id.cancel_button) as Button

        // A saved bundle wins over the intent, so the rebuilt screen keeps its filtered list and
        // the user's selection.
        if (savedInstanceState != null) {
            paymentExtensions = savedInstanceState.getParcelableArrayList(PAYMENT_EXTENSIONS) ?: ArrayList()
            selectedAccounts = savedInstanceState.getParcelableArrayList(SELECTED_ACCOUNTS) ?: ArrayList()
            accountAndCheckedList = savedInstanceState.getParcelableArrayList(ACCOUNT_AND_CHECKED_LIST) ?: ArrayList()
            showDueAmounts = savedInstanceState.getBoolean("showDueAmounts")
            includePrepaid = savedInstanceState.getBoolean("includePrepaid")
            rollUpAccounts = savedInstanceState.getBoolean("rollUpAccounts")
        } else {
            val intent = activity?.intent
            if (intent != null) {
                val intentAccounts: ArrayList<Account> = intent.getParcelableArrayListExtra<Account>(
                    "coop.nisc.android.core.AccountList"
                ) ?: ArrayList()
                accountAndCheckedList = accountsToAccountAndCheckedStatusList(intentAccounts)

                showDueAmounts = intent.getBooleanExtra("showDueAmounts", false)
                includePrepaid = intent.getBooleanExtra("includePrepaid", false)
                rollUpAccounts = intent.getBooleanExtra("rollUpAccounts", false)
            }
        }

        // Passing null to getAccounts fetches accounts with no filter applied here; an empty
        // result leads bindList to show the no-accounts message.
        if (accountAndCheckedList.isEmpty()) {
            accountAndCheckedList = accountsToAccountAndCheckedStatusList(accountRepository.getAccounts(null))
        }

        // Order matters: the buttons must be bound and the view model assigned before
        // getPaymentExtensions is called.
        setupListeneners()

        setupObserver()

        // With extensions on, the list is bound only when the observer receives a result or an
        // error. Otherwise it is bound right away with no extensions.
        if (configuration.settings.showPaymentExtensions) {
            paymentExtensionsViewModel.getPaymentExtensions(false)
        } else {
            paymentExtensions = ArrayList()
            bindList()
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // After a restore with a non-empty selection the button starts enabled; a fresh start
        // always starts disabled.
        if (selectedAccounts.size > 0) {
            continueButton.isEnabled = true
        } else {
            continueButton.isEnabled = false
        }

        // Checking is done by toggling the row's checkbox in onListItemClick, not by the
        // ListView's own choice tracking.
        listView.choiceMode = ListView.CHOICE_MODE_NONE
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            // A failed cast is rethrown with a message naming the interface the host activity has
            // to implement.
            multiAccountListener = activity as MultiAccountListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement MultiAccountSelectListFragment.MultiAccountListener")
        }
    }

    /**
     * Shows or hides the loading view depending on whether data is still loading.
     */
    override fun onResume() {
        super.onResume()

        if (loading) {
            showLoadingView()
        } else {
            removeLoadingView()
        }
    }

    /**
     * Overriding onSaveInstanceState method to save instance state of fragment.
     *
     * @param outState - The bundle to object where state is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // loading is not saved, so after recreation it starts false until the view model reports
        // loading again.
        outState.putParcelableArrayList(PAYMENT_EXTENSIONS, paymentExtensions)
        outState.putParcelableArrayList(SELECTED_ACCOUNTS, selectedAccounts)
        outState.putParcelableArrayList(ACCOUNT_AND_CHECKED_LIST, accountAndCheckedList)
        outState.putBoolean("showDueAmounts", showDueAmounts)
        outState.putBoolean("includePrepaid", includePrepaid)
        outState.putBoolean("rollUpAccounts", rollUpAccounts)
    }

    private fun setupListeneners() {
        continueButton.setOnClickListener {
            // false marks a user choice, unlike the automatic call in bindList, which passes true.
            multiAccountListener.saveClicked(selectedAccounts, false)
        }

        cancelButton.setOnClickListener {
            activity?.finish()
        }
    }

    /**
     * Setup the observer to watch for payment extensions.
     */
    private fun setupObserver() {
        paymentExtensionsViewModel = ViewModelProviders.of(this).get(PaymentExtensionsViewModel::class.java)
        // Takes three callbacks: data, error and loading. A null or empty result and an error both
        // bind the list with no extensions, so accounts still show.
        paymentExtensionsViewModel.livePaymentExtensions.observe(this, LoadableResourceObserver(
            { resource: ArrayList<PaymentExtension>? ->
                paymentExtensions = if (resource == null || resource.isEmpty()) {
                    ArrayList()
                } else {
                    resource
                }
                bindList()
            },
            { _: Throwable ->
                paymentExtensions = ArrayList()
                bindList()
            },
            {
                // The loading callback only shows the view; bindList clears both the view and the
                // flag when data or an error arrives.
                showLoadingView()
                loading = true
            }
        ))

    }


    override fun onListItemClick(listView: ListView, view: View, position: Int, id: Long) {
        super.onListItemClick(listView, view, position, id)

        // Rows without this checkbox are ignored, so clicking them changes neither the selection
        // nor the button.
        val checkBox: CustomCheckBox? = view.findViewById(R.id.copy_checkbox)

        if(checkBox != null) {
            // The checkbox is toggled first and its new state decides whether the account is added
            // or removed.
            checkBox.toggle()

            if (checkBox.isChecked) {
                selectedAccounts.add((adapter.getItem(position) as AccountAndCheckedStatus).account)
                continueButton.isEnabled = true
            } else {
                // remove drops the first element equal to this account; the button is disabled
                // only once the last selection is gone.
                selectedAccounts.remove((adapter.getItem(position) as AccountAndCheckedStatus).account)
                if (selectedAccounts.isEmpty()) {
                    continueButton.isEnabled = false
                }
            }
        }
    }

    /**
     * Binds the group and accounts to the list view.
     */
    private fun bindList() {

        // Matches are collected first and removed afterwards, because removing from the list while
        // iterating it would throw.
        if (!includePrepaid) {
            // If we don't want to display prepaid meters then we need to remove them from the list.
            val accountsToRemove = ArrayList<AccountAndCheckedStatus>()

            for (account in accountAndCheckedList) {
                if (UtilAccount.isAccountPrepaid(account.account)) {
                    accountsToRemove.add(account)
                }
            }

            for (accountToRemove in accountsToRemove) {
                accountAndCheckedList.remove(accountToRemove)
            }
        }

        // Rolling up returns entries in HashMap order, which the customer-then-account sort below
        // puts back in order.
        if (rollUpAccounts) {
            accountAndCheckedList = rollupAccounts(accountAndCheckedList)
        }

        // Creates a hashmap with the custNbr as the key and a list of accounts as a value.
        val sortedMap = sortByCustomerThenAccount(generateCustomerToAccountMap())

        // A new adapter is built on every call, so a second bindList replaces the groups instead
        // of adding to them.
        adapter = MultiAccountSelectAdapter(
                requireActivity(),
                configuration.settings,
                paymentExtensions,
                configuration.settings.showPaymentExtensions,
                showDueAmounts,
                false,
                true,
                rollUpAccounts)
        listAdapter = adapter

        // Without a context no groups are added, and the list shows nothing even though accounts
        // exist.
        if (context != null) {
            // Add one group per customer to the adapter
            for (entry in sortedMap.entries) {
                if (entry.value.isNotEmpty()) {
                    val groupAdapter = ArrayAdapter<AccountAndCheckedStatus>(context!!, 0)

                    for (account in entry.value) {
                        groupAdapter.add(account)
                    }
                    // Every entry in a group shares the same custNbr, so the first entry's
                    // customer name titles the group.
                    adapter.addGroup(entry.value[0].account.detail.custName, groupAdapter)
                }
            }
        }

        // Force the adapter to reload the data
        adapter.notifyDataSetChanged()

        // If there is only one account, select it automatically by firing the saveClicked event
        if (accountAndCheckedList.isEmpty()) {
            handleNoAccounts()
        } else if (accountAndCheckedList.size == 1) {
            // With exactly one account left after filtering, the host gets it with autoSelected
            // true. Example: two accounts with acctNbr 5 and rollUpAccounts on leave one entry,
            // which is saved at once.
            multiAccountListener.saveClicked(arrayListOf(accountAndCheckedList[0].account), true)
        }

        // Runs whether data or an error arrived, so onResume will not show the loading view again.
        loading = false
        removeLoadingView()
    }



    /**
     * Sorts the map and the array list.
     *
     * @param customerToAccounts customerToAccounts
     * @return HashMap
     */
    fun sortByCustomerThenAccount(customerToAccounts: HashMap<Long, MutableList<AccountAndCheckedStatus>>): HashMap<Long, MutableList<AccountAndCheckedStatus>> {
        // Create a LinkedList from the HashMap.  LinkedLists are easier to sort with the Collections.sort.
        val linkedList = LinkedList<Map.Entry<Long, MutableList<AccountAndCheckedStatus>>>(customerToAccounts.entries)

        // Sort the map by the custNbr.  The Key of the HashMap.
        Collections.sort(linkedList, object : Comparator<Map.Entry<Long, MutableList<AccountAndCheckedStatus>>> {
            // Orders entries by ascending customer number, for example keys 42 and 7 become 7 then
            // 42.
            override fun compare(
                o1: Map.Entry<Long, MutableList<AccountAndCheckedStatus>>,
                o2: Map.Entry<Long, MutableList<AccountAndCheckedStatus>>
            ): Int = o1.key.compareTo(o2.key)
        })

        // The map is sorted by the custNbr on the next statement we'll sort the acctNbr's
        // in the List belonging to the custNbr.
        for (linkedListEntry in linkedList) {
            val list = linkedListEntry.value

            if (list.size > 1) {
                // sortBy is stable and ascending, so accounts with equal acctNbr keep their
                // relative order; single-item lists are skipped.
                list.sortBy { it.account.summary.id.acctNbr }
            }
        }

        // Copy the sorted entries into a LinkedHashMap so their order is kept.
        val sortedMap = LinkedHashMap<Long, MutableList<AccountAndCheckedStatus>>()
        // A LinkedHashMap keeps insertion order, so callers iterating the returned map see
        // customers in ascending number even though it is typed as HashMap.
        for (entry in linkedList) {
            sortedMap[entry.key] = entry.value
        }

        return sortedMap
    }

    /**
     * Keeps the first entry seen for each account number. For example, (cust 1, acct 5) then (cust
     * 2, acct 5) keeps only the cust 1 entry. The result order follows the HashMap, not the input.
     */
    private fun rollupAccounts(accountList: ArrayList<AccountAndCheckedStatus>): ArrayList<AccountAndCheckedStatus> {
        val acctNbrToAccountMap = HashMap<Long, AccountAndCheckedStatus>()

        for (account in accountList) {
            val acctNbr = account.account.summary.id.acctNbr

            if (acctNbrToAccountMap[acctNbr] == null) {
                acctNbrToAccountMap[acctNbr] = account
            }
        }

        return ArrayList(acctNbrToAccountMap.values)
    }

    /**
     * Generates a map of customer numbers to account numbers for grouping
     * by customer and then account.
     */
    private fun generateCustomerToAccountMap(): HashMap<Long, MutableList<AccountAndCheckedStatus>> {
        // Groups entries by customer number and keeps each group in the order of the working list.
        val customerToAccountMap = HashMap<Long, MutableList<AccountAndCheckedStatus>>()

        if (accountAndCheckedList.isNotEmpty()) {
            for (account in accountAndCheckedList) {

                val custNbr = account.account.summary.id.custNbr

                // A customer's list is created the first time that customer number is seen.
                if (customerToAccountMap[custNbr] == null) {
                    customerToAccountMap[custNbr] = ArrayList()
                }

                val accounts = customerToAccountMap[custNbr]
                (accounts as ArrayList<AccountAndCheckedStatus>).add(account)
                customerToAccountMap[custNbr] = accounts
            }
        }

        return customerToAccountMap
    }

    /**
     * Null or empty input gives a new empty list; otherwise each account is wrapped in its own new
     * AccountAndCheckedStatus.
     */
    private fun accountsToAccountAndCheckedStatusList(accounts: ArrayList<Account>?): ArrayList<AccountAndCheckedStatus> {
        val accountAndCheckedList = ArrayList<AccountAndCheckedStatus>()

        if (accounts.isNullOrEmpty()) {
            return accountAndCheckedList
        } else {
            for (account in accounts) {
                accountAndCheckedList.add(AccountAndCheckedStatus(account))
            }
        }

        return accountAndCheckedList
    }

    /**
     * Notifies the user it doesn't have any accounts loaded.
     *
     */
    private fun handleNoAccounts() {
        // Shows an error title with the no-accounts text, tagged with this fragment's class name.
        showMessageView(
                getString(R.string.generic_dialog_title_error),
                getString(R.string.bill_pay_dialog_no_accounts), true,
                "MultiAccountSelectListFragment"
        )
    }

    /**
     * Implemented by the host activity. autoSelected is true only when the fragment picked the
     * sole remaining account itself.
     */
    interface MultiAccountListener {
        fun saveClicked(selectedAccounts: ArrayList<Account>, autoSelected: Boolean)
    }
}
