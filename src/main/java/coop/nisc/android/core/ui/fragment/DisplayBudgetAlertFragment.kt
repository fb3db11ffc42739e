/*
 * Shows the user's budget alert subscriptions and lets them start creating a new alert or delete
 * an existing one after confirming. onCreate binds the host as a deletion listener, registers the
 * ViewModel observer, and loads subscriptions from saved state or from the host activity's
 * "notificationInfo" extra, keeping only complete ones. The adapter built in onViewCreated calls
 * back into addBudgetAlert and confirmDeleteSubscription. subscriptionToDelete holds the pending
 * item until deleteSubscription sends it to the ViewModel and the observer removes it from the
 * list.
 */
package coop.nisc.android.core.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.messenger.notification.BudgetAlertSubscription
import coop.nisc.android.core.preference.PreferenceManager
import coop.nisc.android.core.ui.activity.BudgetAlertCreationActivity
import coop.nisc.android.core.ui.adapter.BudgetAlertAdapter
import coop.nisc.android.core.ui.dialog.ConfirmationDialogFragment
import coop.nisc.android.core.util.UtilBidgely
import coop.nisc.android.core.util.UtilManageNotifications
import coop.nisc.android.core.viewmodel.DeleteSubscriptionViewModel
import coop.nisc.android.core.viewmodel.LoadableResourceObserver

import javax.inject.Inject

/**
 * presents the budget alert subscriptions with the ability to delete them or add a new subscription
 */
class DisplayBudgetAlertFragment : BaseFragment() {
    interface SubscriptionDeletedListener {
        fun subscriptionDeleted()
    }

    private lateinit var subscriptionDeletedListener: SubscriptionDeletedListener
    private lateinit var subscriptionRecycler: RecyclerView
    private var subscriptionToDelete: BudgetAlertSubscription? = null
    private val deleteSubscriptionViewModel: DeleteSubscriptionViewModel by lazy {
        ViewModelProvider(this)[DeleteSubscriptionViewModel::class.java]
    }
    private var budgetAlertSubscriptions: ArrayList<BudgetAlertSubscription> = ArrayList()
    private var accounts: ArrayList<Account> = ArrayList()
    private val SUBSCRIPTION_TO_DELETE = "subscriptionToDelete"
    private val SUBSCRIPTIONS = "subscriptions"
    @Inject lateinit var preferenceManager: PreferenceManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host context must implement SubscriptionDeletedListener; otherwise creation fails
        // with a ClassCastException carrying this message.
        subscriptionDeletedListener = try {
            context as SubscriptionDeletedListener
        } catch (e: ClassCastException) {
            throw ClassCastException("activity must implement the subscriptionDeletedListener")
        }
        // The observer is registered here with the fragment as lifecycle owner, so a delete result
        // is handled whether or not the view has been rebuilt.
        setupObserver()
        // Saved state wins over the intent, so the pending deletion target and a list with earlier
        // local removals survive recreation; a missing list becomes empty.
        val subscriptions: ArrayList<BudgetAlertSubscription> = if (savedInstanceState != null) {
            subscriptionToDelete =
                savedInstanceState.getParcelable(SUBSCRIPTION_TO_DELETE)
            savedInstanceState.getParcelableArrayList(SUBSCRIPTIONS) ?: ArrayList()
        } else {
            val budgetSubArgs = activity?.intent?.getBundleExtra("notificationInfo")
            budgetSubArgs?.getParcelableArrayList("budgetAlertSubscriptions") ?: ArrayList()
        }

        budgetAlertSubscriptions = getFilteredSubscriptions(subscriptions)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.budget_alert_current_subscriptions, container, false)
        subscriptionRecycler =
            view.findViewById<RecyclerView>(R.id.budget_alert_subscription_recycler)
        return view
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Accounts are reloaded each time the view is created.
        accounts = accountRepository.getAccounts(null)

        // The adapter is only attached when a context exists; it receives budgetAlertSubscriptions
        // itself, which the observer later shrinks before calling notifyDataSetChanged.
        context?.let { nonNullContext ->
            subscriptionRecycler.adapter = BudgetAlertAdapter(
                nonNullContext,
                budgetAlertSubscriptions,
                accounts,
                { addBudgetAlert() },
                { subscriptionToDelete -> confirmDeleteSubscription(subscriptionToDelete) }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // If a delete request is still running when the fragment resumes, the loading view is
        // shown again.
        if (deleteSubscriptionViewModel.isLoading()) {
            showLoadingView()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SUBSCRIPTION_TO_DELETE, subscriptionToDelete)
        outState.putParcelableArrayList(SUBSCRIPTIONS, budgetAlertSubscriptions)
    }

    fun addBudgetAlert() {
        trackEvent("addButtonPressed", "Budget Alert Add New Button Pressed", 0)
        val budgetSubArgs = activity?.intent?.getBundleExtra("notificationInfo")
        val availableAccountTypes = budgetSubArgs?.getStringArrayList("availableAccountTypes")
        val bidgelyEligibleAccounts = UtilBidgely.retrieveBidgelyInfo(preferenceManager)
        // Only when the intent lists available account types is the accounts field narrowed; the
        // narrowed list replaces the field, so a later press starts from it.
        availableAccountTypes?.let {
            accounts = UtilManageNotifications.filterAccountsForBudgetAlert(accounts, it, bidgelyEligibleAccounts)
        }
        val activityIntent = Intent(activity, BudgetAlertCreationActivity::class.java)
        // The account numbers, in account order, go to the creation screen as a long array.
        val accountNumbers: MutableList<Long> = ArrayList(accounts.size)
        for (account in accounts) {
            accountNumbers.add(account.summary.id.acctNbr)
        }
        activityIntent.putExtra(
            BudgetAlertCreationActivity.ACCOUNTS_EXTRA,
            accountNumbers.toLongArray()
        )
        // This notificationInfo bundle comes from the fragment arguments, not from the activity
        // intent read above.
        arguments?.let {
            activityIntent.putExtra(
                "notificationInfo",
                it.getBundle("notificationInfo")
            )
        }
        // Because the activity starts the screen, the result goes to the activity's
        // onActivityResult rather than this fragment's.
        activity?.startActivityForResult(
            activityIntent,
            147
        )
    }

    private fun deleteSubscriptionLocally() {
        // Removes the first subscription whose currentSubscription equals the pending one;
        // returning right after remove stops the loop before it touches the changed list again.
        budgetAlertSubscriptions.forEach { budget ->
            if (budget.currentSubscription == subscriptionToDelete?.currentSubscription) {
                budgetAlertSubscriptions.remove(budget)
                return
            }
        }
    }

    /**
     * filters off all the subs that are missing attributes needed to configure a budget alert
     * @param subscriptions all the subscriptions
     * @return a filtered list of all the subs that are able to parse into a full form budget alert
     */
    private fun getFilteredSubscriptions(subscriptions: ArrayList<BudgetAlertSubscription>): ArrayList<BudgetAlertSubscription> {
        // A subscription lacking budgetCost or fuelType is dropped; for example, three inputs
        // where one has no fuelType leave two.
        return subscriptions.filter { !(it.budgetCost == null || it.fuelType == null) } as ArrayList<BudgetAlertSubscription>
    }

    /**
     * deletes the pending subscription on the backend using the ViewModel
     */
    fun deleteSubscription() {
        // Does nothing when no subscription has been picked for deletion.
        subscriptionToDelete?.let {
            deleteSubscriptionViewModel.deleteSubscription(it.currentSubscription)
        }
    }

    /**
     * asks the user to confirm deleting the subscription
     * @param subscription the subscription to be deleted once confirmed
     */
    fun confirmDeleteSubscription(subscription: BudgetAlertSubscription) {
        trackEvent("deleteButtonPressed", "Budget Alert Delete Button Pressed", 0)
        // Stored before the dialog opens so onSaveInstanceState keeps it if the fragment is
        // recreated while the dialog is showing.
        subscriptionToDelete = subscription
        activity?.supportFragmentManager?.let {
            ConfirmationDialogFragment.newInstance(
                getString(R.string.generic_btn_confirm),
                getString(R.string.manage_notifications_budget_alert_delete_confirmation),
                true
            ).show(
                it, "ConfirmationDialogFragment"
            )
        }
    }

    /**
     * Observes the ViewModel delete call and removes the deleted subscription from the list
     */
    private fun setupObserver() {
        // The three callbacks handle success, error and loading in that order.
        deleteSubscriptionViewModel.liveSubscriptionData.observe(
            this, LoadableResourceObserver(
                { _ ->
                    subscriptionDeletedListener.subscriptionDeleted()
                    removeLoadingView()
                    this.deleteSubscriptionLocally()
                    // Needed because the item is removed from the list directly, which the adapter
                    // does not detect by itself.
                    subscriptionRecycler.adapter?.notifyDataSetChanged()
                },
                {
                    // On failure the subscription stays in the list and an error message is shown.
                    removeLoadingView()
                    showMessageView(
                        getString(
                            R.string.generic_dialog_title_error
                        ), getString(
                            R.string.manage_notifications_budget_alert_delete_error
                        ), false, MessageDialogFragment.TAG
                    )
                },
                { showLoadingView() })
        )
    }
}
