/*
 * Runs the budget_alert_creation navigation graph. Dismissing the dialog tagged
 * EditBudgetSettingsFragment sets result 1005 without finishing the activity, and any other tag
 * leaves the result unchanged.
 */
package coop.nisc.android.core.ui.activity

import androidx.navigation.fragment.NavHostFragment
import coop.nisc.android.core.R
import coop.nisc.android.core.ui.fragment.MessageDialogFragment

class BudgetAlertCreationActivity : BaseNavigationActivity(), MessageDialogFragment.MessageDialogListener {

	override fun onCreateNavHostFragment(): NavHostFragment {
		return NavHostFragment.create(R.navigation.budget_alert_creation)
	}

	override fun messageDialogDismissed(tag: String?) {
		if (tag == "EditBudgetSettingsFragment") {
			setResult(1005)
		}
	}

	companion object {
		const val ACCOUNTS_EXTRA = "coop.nisc.android.core.ACCOUNTS"
	}
}
