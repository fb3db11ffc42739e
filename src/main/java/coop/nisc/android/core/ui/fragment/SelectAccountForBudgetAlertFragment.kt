/*
 * Drives the first budget-alert screen from a view model. Observers rebuild the industry radio
 * buttons and account check boxes on each change, enable the continue button, and toggle the
 * loading and error views, while taps go back to the view model. onViewCreated seeds the view
 * model from the activity's intent after the observers are attached. continueToThreshold bundles
 * the choices and navigates to the threshold step.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.ui.activity.BudgetAlertCreationActivity
import coop.nisc.android.core.viewmodel.fragment.SelectAccountForBudgetAlertViewModel

/**
 * The first step of a new budget alert (nav graph budget_alert_creation): the industry, then the accounts it is for.
 * The activity's intent gives the account numbers (ACCOUNTS_EXTRA) and the "notificationInfo" bundle.
 */
class SelectAccountForBudgetAlertFragment : BaseFragment() {

    private val viewModel: SelectAccountForBudgetAlertViewModel by lazy {
        // Scoped to this fragment, so it is not shared with other screens of the activity.
        ViewModelProvider(this)[SelectAccountForBudgetAlertViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_select_account_for_budget_alert, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val industries = view.findViewById<RadioGroup>(R.id.budget_alert_industries)
        val accounts = view.findViewById<LinearLayout>(R.id.budget_alert_accounts)
        val continueButton = view.findViewById<View>(R.id.continue_button)
        viewModel.liveLoading.observe(viewLifecycleOwner) { if (it) showLoadingView() else removeLoadingView() }
        viewModel.liveError.observe(viewLifecycleOwner) { error ->
            error?.let { showMessageView(getString(R.string.generic_dialog_title_error), getString(it), true) }
        }
        viewModel.liveIndustries.observe(viewLifecycleOwner) { options ->
            industries.removeAllViews()
            options?.forEach { industry ->
                industries.addView(RadioButton(context).apply {
                    text = industry.label
                    // Each new list replaces all buttons, and the checked one is whichever equals
                    // the view model's current choice.
                    isChecked = industry == viewModel.selectedIndustry
                    setOnClickListener { viewModel.selectIndustry(industry) }
                })
            }
        }
        viewModel.liveAccounts.observe(viewLifecycleOwner) { options ->
            accounts.removeAllViews()
            options?.forEach { account ->
                accounts.addView(CheckBox(context).apply {
                    text = getString(R.string.manage_notifications_account, account.summary.id.acctNbr.toString())
                    // The checked state is set before the listener is attached, so restoring it
                    // does not call updateSelectedAccounts.
                    isChecked = account.isSelected
                    setOnCheckedChangeListener { _, checked -> viewModel.updateSelectedAccounts(account, checked) }
                })
            }
        }
        viewModel.liveCanContinue.observe(viewLifecycleOwner) { continueButton.isEnabled = it }
        // When the view model says the screen can be skipped, it moves on at once without a tap.
        viewModel.liveSkipScreen.observe(viewLifecycleOwner) { if (it) continueToThreshold(true) }
        continueButton.setOnClickListener { continueToThreshold(false) }

        val intent = requireActivity().intent
        viewModel.initializeWith(
            intent.getBundleExtra("notificationInfo")?.getStringArrayList("availableAccountTypes") ?: emptyList(),
            intent.getLongArrayExtra(BudgetAlertCreationActivity.ACCOUNTS_EXTRA)
        )
    }

    /** Hands the chosen accounts and industry to the threshold step; a skipped screen leaves the back stack. */
    private fun continueToThreshold(skipped: Boolean) {
        val arguments = Bundle().apply {
            putParcelableArrayList("coop.nisc.android.core.AccountList", ArrayList<Account>(viewModel.filterSelectedAccounts()))
            putSerializable("industry", viewModel.selectedIndustry)
            // The notificationInfo bundle is passed along unchanged, and it is null if the intent
            // has none.
            putBundle("notificationInfo", requireActivity().intent.getBundleExtra("notificationInfo"))
        }
        // popUpTo with inclusive true removes this screen from the back stack, so Back from the
        // threshold step goes past it.
        val options = if (skipped) NavOptions.Builder().setPopUpTo(R.id.select_account_for_budget_alert, true).build() else null
        // Only the action id is taken from the directions class; the arguments are the bundle
        // built above.
        NavHostFragment.findNavController(this)
            .navigate(SelectAccountForBudgetAlertFragmentDirections.actionToThreshold().actionId, arguments, options)
    }
}
