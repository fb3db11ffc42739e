/*
 * Lists the user's accounts grouped by customer and marks the ones enrolled in round-up. onCreate
 * reads the accounts, round-up settings and eligible class codes from the activity intent, and
 * restores earlier results from saved state. setupObservers subscribes to RoundUpViewModel. On
 * success, getEnrolledAccounts records one RoundUp per account and tags active accounts with a
 * message, then bindList builds the grouped adapter through getCustomerToAccountMap. A click hands
 * the account, its tracked RoundUp and its eligibility to the host activity, and refresh() repeats
 * the load with forceRefresh set.
 */
package coop.nisc.android.core.ui.fragment

import android.content.Context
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
import coop.nisc.android.core.pojo.account.MessageType
import coop.nisc.android.core.pojo.bill.ClassCode
import coop.nisc.android.core.pojo.bill.ProviderPriorityEntry
import coop.nisc.android.core.pojo.bill.RoundUpSettings
import coop.nisc.android.core.pojo.roundUp.RoundUp
import coop.nisc.android.core.pojo.roundUp.RoundUpStatus
import coop.nisc.android.core.pojo.utility.CoopSettings
import coop.nisc.android.core.ui.adapter.AccountRoundUpAdapter
import coop.nisc.android.core.util.UtilAccount
import coop.nisc.android.core.util.UtilCurrency
import coop.nisc.android.core.viewmodel.LoadableResourceObserver
import coop.nisc.android.core.viewmodel.RoundUpViewModel
import java.math.BigDecimal
import javax.inject.Inject

class RoundUpAccountListFragment : BaseListFragment() {

    /**
     * The host activity, assigned in onAttach; every list click is forwarded to it.
     */
    private lateinit var accountListener: AccountListener
    private lateinit var adapter: AccountRoundUpAdapter
    private lateinit var accounts: ArrayList<Account>
    private lateinit var eligibleAccounts: ArrayList<ClassCode>
    /**
     * Passed to getRoundUpsByUserId; it is true from refresh() until bindList runs, and it is kept
     * across saved state.
     */
    private var forceRefresh = false

    @Inject
    lateinit var prefs: SharedPreferences
    private lateinit var roundUpSettings: RoundUpSettings
    private lateinit var roundUpViewModel: RoundUpViewModel

    /**
     * Keys for the saved instance state bundle written in onSaveInstanceState and read in
     * onCreate.
     */
    private val ENROLLED_ACCOUNTS = "enrolledAccounts"
    private val ACCOUNT_ROUND_UP_MAP = "accountRoundUpMap"
    private val ERROR_ROUND_UP_ACCOUNT_DIALOG = "errorRoundUpAccountDialog"
    private val FORCE_REFRESH = "forceRefresh"

    /* Mapping of accountNumber to RoundUp
     * Used to track the roundUp objects for an account
     */
    private var accountToRoundUpMap = HashMap<String, RoundUp>()
    /**
     * Accounts that have an ACTIVE round-up; the adapter receives them, and onListItemClick checks
     * them.
     */
    private var enrolledAccounts = ArrayList<Account>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement AccountListener fails here with a message naming the
        // activity, rather than failing later on first click.
        try {
            accountListener = activity as AccountListener
        } catch (e: ClassCastException) {
            throw ClassCastException("${activity!!} must implement RoundUpAccountListFragment.AccountListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            // A missing list falls back to empty, but the map is cast directly from the bundle.
            enrolledAccounts = savedInstanceState.getParcelableArrayList(ENROLLED_ACCOUNTS) ?: ArrayList()
            accountToRoundUpMap = savedInstanceState.getSerializable(ACCOUNT_ROUND_UP_MAP) as HashMap<String, RoundUp>
            forceRefresh = savedInstanceState.getBoolean(FORCE_REFRESH)
        }

        activity?.let {
            accounts = it.intent.getParcelableArrayListExtra<Account>("coop.nisc.android.core.AccountList") ?: ArrayList()
            // The !! makes a missing roundUpSettings extra throw here, so every later use can
            // assume it is set.
            roundUpSettings = it.intent.getParcelableExtra("roundUpSettings")!!
            eligibleAccounts = it.intent.getParcelableArrayListExtra("eligibleAccounts") ?: ArrayList()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setupObservers()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        context?.let {
            listView.setBackgroundColor(ContextCompat.getColor(it, R.color.fragment_background))
        }
        // Converts 20dp to pixels for the bottom padding, so a display density of 2.0 gives 40px;
        // with clipToPadding off, rows scroll through the padding instead of being cut off at it.
        val paddingPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 20f, context!!.resources.displayMetrics
        )
        listView.setPadding(0, 0, 0, paddingPx.toInt())
        listView.clipToPadding = false
        super.onViewCreated(view, savedInstanceState)
    }

    fun refresh() {
        forceRefresh = true
        // Clearing the map lets getEnrolledAccounts rebuild it from the fresh results; otherwise
        // entries that are not INACTIVE would survive from the old load.
        accountToRoundUpMap.clear()
        setupObservers()
    }

    private fun setupObservers() {
        // The ViewModel is scoped to this fragment, so the same instance comes back for each call.
        roundUpViewModel = ViewModelProviders.of(this).get(RoundUpViewModel::class.java)
        // With no saved email, the request uses an empty string.
        val email = prefs.getString("email", null) ?: ""
        roundUpViewModel.getRoundUpsByUserId(email, forceRefresh).observe(this, LoadableResourceObserver<ArrayList<RoundUp>>(
            onSuccess = { result ->
                removeLoadingView()
                enrolledAccounts = getEnrolledAccounts(result, accounts)
                bindList()
            },
            onError = {
                removeLoadingView()
                context?.let {
                    // The settings' program name replaces the default only when it is non-empty.
                    var programName = it.getString(R.string.round_up_default_program_name)
                    if (roundUpSettings.programName != null && !roundUpSettings.programName.isNullOrEmpty()) {
                        programName = roundUpSettings.programName!!
                    }
                    showMessageView(getString(R.string.generic_dialog_title_error), getString(R.string.round_up_account_error, programName), true)
                }
            },
            onLoading = {
                showLoadingView()
            }))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList(ENROLLED_ACCOUNTS, enrolledAccounts)
        outState.putSerializable(ACCOUNT_ROUND_UP_MAP, accountToRoundUpMap)
        outState.putBoolean(FORCE_REFRESH, forceRefresh)
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        val account = adapter.getItem(position) as Account
        // A click is ignored only when the account is not eligible, not enrolled and the
        // contribution history table is turned off; any one of these lets the click through.
        if (!UtilAccount.isEligibleForRoundUp(account, eligibleAccounts, roundUpSettings)
            && !enrolledAccounts.contains(account)
            && !roundUpSettings.shouldDisplayContributionHistoryTable) {
            return
        }

        // Get the tracked roundUp object for the account (even if enrolled)
        var roundUp = accountToRoundUpMap[account.summary.id.acctNbr.toString()]
        accountListener.onAccountSelected(account, roundUp, UtilAccount.isEligibleForRoundUp(account, eligibleAccounts, roundUpSettings))
    }

    private fun getEnrolledAccounts(roundUps: ArrayList<RoundUp>, accounts: ArrayList<Account>): ArrayList<Account> {
        val accountRoundUpMap = HashMap<String, String>()
        val enrolledAccounts = ArrayList<Account>()

        // The first pass keeps one RoundUp per account id: the first record seen, replaced only
        // while the stored one is INACTIVE. So [INACTIVE, ACTIVE] and [ACTIVE, INACTIVE] both end
        // with the ACTIVE record.
        for (roundUp in roundUps) {
            roundUp.accountId?.let {
                if (accountToRoundUpMap[it]?.status == RoundUpStatus.INACTIVE || accountToRoundUpMap[it] == null) {
                    accountToRoundUpMap[it] = roundUp
                }
            }

            // Only ACTIVE records produce a message; if an account has several, the last one's
            // message wins.
            if (roundUp.status == RoundUpStatus.ACTIVE && roundUp.accountId != null) {
                accountRoundUpMap[roundUp.accountId.toString()] = getRoundUpMessage(roundUp)
            }
        }

        // This writes the message into the shared Account objects themselves, and the returned
        // list follows the intent's account order.
        for (account in accounts) {
            accountRoundUpMap[account.summary.id.acctNbr.toString()]?.let {
                account.summary.accountMessageMap[MessageType.ROUND_UP] = it
                enrolledAccounts.add(account)
            }
        }

        return enrolledAccounts
    }

    private fun getRoundUpMessage(roundUp: RoundUp): String {
        context?.let {
            // compareTo == 1 means strictly above zero, so an amount of 0.00 or below falls
            // through. The one-time next-bill amount takes priority over the monthly extra amount.
            if (roundUp.additionalAmountNextBillOnly != null
                && roundUp.additionalAmountNextBillOnly.compareTo(BigDecimal.ZERO) == 1) {
                return it.getString(R.string.round_up_message_one_time, UtilCurrency.formatCurrency(roundUp.additionalAmountNextBillOnly))
            } else if (roundUp.additionalMonthlyContribution != null
                && roundUp.additionalMonthlyContribution.compareTo(BigDecimal.ZERO) == 1) {
                return it.getString(R.string.round_up_message_add_x_amount, UtilCurrency.formatCurrency(roundUp.additionalMonthlyContribution))
            }

            // Never display something along the lines of "You are rounding up $0.00."
            // Use a default value.
            return it.getString(R.string.round_up_message_each_month)
        }
        // Reached only when the fragment has no context.
        return ""
    }

    // Builds the grouped adapter with one group of accounts per customer
    private fun bindList() {
        context?.let {
            // Reset so later subscriptions do not force another reload.
            forceRefresh = false
            val settings: CoopSettings = coopConfiguration.settings
            adapter = AccountRoundUpAdapter(it, settings, eligibleAccounts, enrolledAccounts, roundUpSettings)
            listAdapter = adapter

            // Groups come out in HashMap order, not by customer number. Each list has at least one
            // account, so value[0] exists; it is the first account before sorting, and its
            // customer name titles the group.
            for (entry in getCustomerToAccountMap(roundUpSettings.providerToPriority, accounts).entries) {
                val accountAdapter = ArrayAdapter<Account>(it, 0)
                // Within a group, accounts are sorted by account number.
                for (account in entry.value.sortedBy { account -> account.summary.id.acctNbr }) {
                    accountAdapter.add(account)
                }
                adapter.addGroup(entry.value[0].detail.custName, accountAdapter)
            }
        }
    }

    // Maps a given <CustomerNumber> to an <AccountList>
    private fun getCustomerToAccountMap(providerPriorities: List<ProviderPriorityEntry>?,
                                        accounts: ArrayList<Account>): HashMap<Long, ArrayList<Account>> {

        // Groups accounts by customer number. When the same account number shows up again for a
        // customer, only one copy is kept, chosen by provider priority, where a lower number wins.
        val customerToAccountMap = HashMap<Long, ArrayList<Account>>()

        // Get provider to priority mapping
        val providerToPriorityMap = HashMap<String?, Int?>()
        if (providerPriorities != null) {
            for (providerPriority in providerPriorities) {
                // If a provider is listed twice, the later priority overwrites the earlier one.
                providerToPriorityMap[providerPriority.provider] = providerPriority.priority
            }
        }

        // Add all bills to customerToAccountListMap and filter out duplicate bills
        for (account in accounts) {
            val customerNumber: Long = account.summary.id.custNbr
            val priority = providerToPriorityMap[account.summary.id.provider]

            // This local accounts shadows the parameter and holds only this customer's list.
            var accounts = if (customerToAccountMap[customerNumber] != null) {
                customerToAccountMap[customerNumber]!!
            } else {
                ArrayList()
            }

            // Filter bills by provider priority
            if (accounts.isNotEmpty()) {
                var containsAccount = false
                val accountsToAdd = ArrayList<Account>()
                val accountsToRemove = ArrayList<Account>()
                for (currentAccount in accounts) {
                    if (account.summary.id.acctNbr == currentAccount.summary.id.acctNbr) {
                        containsAccount = true
                        val currentPriority = providerToPriorityMap[currentAccount.summary.id.provider]
                        // The new copy replaces the stored one when it has a priority and the
                        // stored one has none or a higher number. With {A:1, B:2}, account 100
                        // from B then from A ends with A's copy; in the reverse order A's copy is
                        // kept. Equal priorities keep the first copy.
                        if (priority != null && (currentPriority == null || priority < currentPriority)) {
                            accountsToRemove.add(currentAccount)
                            accountsToAdd.add(account)
                        }
                    }
                }
                // Changes are applied after the loop, because changing the list while iterating
                // over it would throw ConcurrentModificationException.
                for (accountToRemove in accountsToRemove) {
                    accounts.remove(accountToRemove)
                }
                for (accountToAdd in accountsToAdd) {
                    accounts.add(accountToAdd)
                }
                // No copy of this account number was stored yet, so the account is simply
                // appended.
                if (!containsAccount) {
                    accounts.add(account)
                }
            }
            else {
                accounts.add(account)
            }

            // Writing the list back is needed for a new customer, whose list exists only locally
            // until now.
            customerToAccountMap[customerNumber] = accounts
        }
        return customerToAccountMap
    }

    /**
     * roundUp is null when no record was tracked, and isEligible is recomputed at click time.
     */
    interface AccountListener {
        fun onAccountSelected(account: Account, roundUp: RoundUp?, isEligible: Boolean)
    }

}
