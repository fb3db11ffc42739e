/*
 * Extends the contact chooser with a budget field, one line per chosen account and a different
 * save. onViewCreated hides the inherited "varies" layouts and adds the account lines and budget
 * field to the account card. saveContacts validates the budget, builds the subscriptions and hands
 * them to a SaveContactViewModel. That view model's observer, set in onCreate, drives the loading
 * view and the result dialogs.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.messenger.notification.BudgetAlertSubscription
import coop.nisc.android.core.pojo.messenger.notification.EventSubscription
import coop.nisc.android.core.pojo.messenger.notification.PowerUsageNotification
import coop.nisc.android.core.pojo.reading.Industry
import coop.nisc.android.core.viewmodel.LoadableResourceObserver
import coop.nisc.android.core.viewmodel.SaveContactViewModel

/**
 * The threshold step of a new budget alert: the monthly budget and the contacts. Saving adds one subscription per
 * chosen account and contact; the success message is tagged for BudgetAlertCreationActivity's result.
 */
class EditBudgetSettingsFragment : EditSettingsFragment() {

    private lateinit var budgetCost: EditText
    private lateinit var saveContactViewModel: SaveContactViewModel

    /**
     * A missing account list reads as empty, which later fails the save check.
     */
    private fun selectedAccounts(): List<Account> = arguments?.getParcelableArrayList<Account>("coop.nisc.android.core.AccountList").orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment, and its LiveData is observed with the
        // fragment as lifecycle owner.
        saveContactViewModel = ViewModelProvider(this)[SaveContactViewModel::class.java]
        saveContactViewModel.liveComplexSubscriptions.observe(this, LoadableResourceObserver(
            {
                // On success the saving flag is left set, so later taps on save are ignored.
                loadingView.showContentView()
                showMessageView(getString(R.string.generic_dialog_title_success),
                    getString(R.string.manage_notifications_success_saving_subscriptions_message), true, false, "EditBudgetSettingsFragment")
            },
            {
                // An error clears the saving flag so the member can tap save again.
                setSavingContacts(false)
                loadingView.showContentView()
                showMessageView(getString(R.string.generic_dialog_title_error),
                    getString(R.string.manage_notifications_error_saving_subscriptions_message), false, false, MessageDialogFragment.TAG)
            },
            { loadingView.showProgressView() }
        ))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        smsVariesLayout.visibility = View.GONE
        emailVariesLayout.visibility = View.GONE
        ivrVariesLayout.visibility = View.GONE
        // The budget field is built in code and takes decimal numbers only.
        budgetCost = EditText(context).apply {
            id = R.id.budget_alert_amount
            setHint(R.string.budget_alert_amount_hint)
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        (accountDetailsCard as ViewGroup).apply {
            selectedAccounts().forEach {
                addView(TextView(context).apply { text = getString(R.string.manage_notifications_account, it.summary.id.acctNbr.toString()) })
            }
            addView(budgetCost)
        }
    }

    override fun saveContacts() {
        val budget = budgetCost.text.toString().trim()
        // The industry argument is required; a missing one makes the cast throw.
        val industry = arguments?.getSerializable("industry") as Industry
        // Builds one subscription per account and ticked contact. For example, 2 accounts and 3
        // ticked contacts give 6 subscriptions, each carrying its account number, the budget text
        // and the industry name.
        val subscriptions = selectedAccounts().flatMap { account ->
            getCurrentUiState().contacts.map { contact ->
                EventSubscription(BudgetAlertSubscription.CATEGORY_ID, contact, mapOf(
                    PowerUsageNotification.ACCOUNT_NBR to listOf(account.summary.id.acctNbr.toString()),
                    BudgetAlertSubscription.BUDGET_COST to listOf(budget),
                    BudgetAlertSubscription.FUEL_TYPE to listOf(industry.name)))
            }
        }
        val subscriberId = getSubscriberId()
        // One shared error covers three cases: a budget that is not a number (such as an empty
        // field or "12a"), no account or no ticked contact, or messenger data not yet loaded. For
        // example, "12.50" passes. Each case clears the saving flag so save works again.
        if (budget.toDoubleOrNull() == null || subscriptions.isEmpty() || subscriberId == null) {
            setSavingContacts(false)
            showMessageView(getString(R.string.generic_dialog_title_error), getString(R.string.budget_alert_amount_required), false)
            return
        }
        // The result comes back through the observer registered in onCreate.
        saveContactViewModel.addSubscriptions(subscriberId, subscriptions)
    }
}
