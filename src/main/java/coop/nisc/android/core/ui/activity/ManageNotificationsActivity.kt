package coop.nisc.android.core.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.messenger.notification.BudgetAlertSubscription
import coop.nisc.android.core.server.provider.SettingsProvider
import coop.nisc.android.core.ui.dialog.ConfirmationDialogFragment
import coop.nisc.android.core.ui.fragment.DisplayBudgetAlertFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The signed-in member's notification choices: the budget alerts ([DisplayBudgetAlertFragment]), loaded from the
 * server when the screen opens and again after an alert is added (BudgetAlertCreationActivity's result 1005).
 */
class ManageNotificationsActivity : BaseActivity(), DisplayBudgetAlertFragment.SubscriptionDeletedListener,
    ConfirmationDialogFragment.ConfirmationDialogListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        isLoggedIn = true
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_label_manage_notifications)
        setContentView(R.layout.activity_singlepane_empty)
        if (savedInstanceState == null) {
            showBudgetAlerts()
        }
    }

    /** Puts the member's budget alerts in the "notificationInfo" bundle (the launcher's, if any) the fragment reads, then shows it. */
    private fun showBudgetAlerts() {
        showLoading()
        lifecycleScope.launch {
            val result = runCatching { withContext(Dispatchers.IO) { injector.getInstance(SettingsProvider::class.java).messengerData } }
            removeLoading()
            result.onSuccess { data ->
                val info = intent.getBundleExtra("notificationInfo") ?: Bundle()
                info.putString("categoryId", BudgetAlertSubscription.CATEGORY_ID)
                info.putParcelableArrayList("budgetAlertSubscriptions", data.complexEventSubscriptions.orEmpty()
                    .filter { it.eventName == BudgetAlertSubscription.CATEGORY_ID }.mapTo(ArrayList()) { BudgetAlertSubscription(it) })
                intent.putExtra("notificationInfo", info)
                val fragment = DisplayBudgetAlertFragment()
                fragment.arguments = Bundle().apply { putBundle("notificationInfo", info) }
                supportFragmentManager.beginTransaction().replace(R.id.root_container, fragment, BaseSinglePaneActivity.FRAGMENT_TAG).commit()
            }.onFailure { showMessageDialog(getString(R.string.generic_dialog_title_error), it.message, true, null) }
        }
    }

    override fun confirmDialogYesClicked(tag: String?) {
        (supportFragmentManager.findFragmentByTag(BaseSinglePaneActivity.FRAGMENT_TAG) as DisplayBudgetAlertFragment).deleteSubscription()
    }

    /** The fragment takes the alert off its own list. */
    override fun subscriptionDeleted() {
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 147 && resultCode == 1005) {
            showBudgetAlerts()
        }
    }
}
