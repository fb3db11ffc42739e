/*
 * Provides the navigation action from account selection to the budget alert threshold screen, with
 * no arguments.
 */
package coop.nisc.android.core.ui.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import coop.nisc.android.core.R

class SelectAccountForBudgetAlertFragmentDirections private constructor() {
    companion object {
        fun actionToThreshold(): NavDirections =
                ActionOnlyNavDirections(R.id.action_to_threshold)
    }
}
