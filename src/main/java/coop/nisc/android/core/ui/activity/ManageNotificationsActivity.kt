/*
 * Shows the member's budget alerts and power-usage alerts, both taken from one MessengerData load,
 * and starts the screens that add power-usage alerts. showBudgetAlerts fetches the data, fills the
 * power-usage text and hands the budget subscriptions to a DisplayBudgetAlertFragment under a
 * fixed tag. Adding a power-usage alert runs account selection (request 148) and then
 * PowerUsageAlertActivity (request 149). The second screen's result calls showBudgetAlerts again,
 * as does request 147 with result 1005. A Yes in a confirmation dialog is passed to that fragment.
 */
package coop.nisc.android.core.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import coop.nisc.android.core.R
import coop.nisc.android.core.database.repository.AccountRepository
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.messenger.MessengerData
import coop.nisc.android.core.pojo.messenger.notification.EventSubscription
import coop.nisc.android.core.pojo.messenger.notification.PowerUsageNotification
import coop.nisc.android.core.pojo.messenger.notification.BudgetAlertSubscription
import coop.nisc.android.core.server.provider.SettingsProvider
import coop.nisc.android.core.ui.dialog.ConfirmationDialogFragment
import coop.nisc.android.core.ui.fragment.DisplayBudgetAlertFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The signed-in member's notification choices: the budget alerts ([DisplayBudgetAlertFragment]), loaded from the
 * server when the screen opens and again after an alert is added (BudgetAlertCreationActivity's result 1005),
 * and the power-usage alerts, added through MultiAccountSelectActivity, PowerUsageAlertActivity and EditSettingsActivity.
 */
class ManageNotificationsActivity : BaseActivity(), DisplayBudgetAlertFragment.SubscriptionDeletedListener,
    ConfirmationDialogFragment.ConfirmationDialogListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        isLoggedIn = true
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_label_manage_notifications)
        setContentView(R.layout.manage_notifications)
        findViewById<View>(R.id.add_power_usage_alert).setOnClickListener {
            // Only accounts with at least one meter are offered for selection.
            startActivityForResult(Intent(this, MultiAccountSelectActivity::class.java).putParcelableArrayListExtra(
                "coop.nisc.android.core.AccountList", injector.getInstance(AccountRepository::class.java).getAccounts(null)
                    .filterTo(ArrayList()) { meters(it).isNotEmpty() }), POWER_USAGE_ACCOUNTS)
        }
        // Loaded only on first creation; on recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            showBudgetAlerts()
        }
    }

    /** Puts the member's budget alerts in the "notificationInfo" bundle (the launcher's, if any) the fragment reads, then shows it. */
    private fun showBudgetAlerts() {
        showLoading()
        lifecycleScope.launch {
            // The server call runs on the IO dispatcher, and runCatching turns any failure into
            // the error dialog below.
            val result = runCatching { withContext(Dispatchers.IO) { injector.getInstance(SettingsProvider::class.java).messengerData } }
            // Removed before either outcome is handled.
            removeLoading()
            result.onSuccess { data ->
                showPowerUsageAlerts(data)
                // Any bundle the launcher passed under "notificationInfo" is reused, so its
                // entries reach the fragment along with the two added here.
                val info = intent.getBundleExtra("notificationInfo") ?: Bundle()
                info.putString("categoryId", BudgetAlertSubscription.CATEGORY_ID)
                // Only subscriptions whose event name is the budget-alert category are wrapped as
                // BudgetAlertSubscription.
                info.putParcelableArrayList("budgetAlertSubscriptions", data.complexEventSubscriptions.orEmpty()
                    .filter { it.eventName == BudgetAlertSubscription.CATEGORY_ID }.mapTo(ArrayList()) { BudgetAlertSubscription(it) })
                // Put back on the intent so that the intent carries the bundle with these entries.
                intent.putExtra("notificationInfo", info)
                val fragment = DisplayBudgetAlertFragment()
                fragment.arguments = Bundle().apply { putBundle("notificationInfo", info) }
                // replace drops any fragment already in the container, and confirmDialogYesClicked
                // finds this one by its tag.
                supportFragmentManager.beginTransaction().replace(R.id.root_container, fragment, BaseSinglePaneActivity.FRAGMENT_TAG).commit()
            }.onFailure { showMessageDialog(getString(R.string.generic_dialog_title_error), it.message, true, null) }
        }
    }

    /**
     * The fragment is looked up by the tag set in showBudgetAlerts and asked to delete; the
     * dialog's tag is not checked.
     */
    override fun confirmDialogYesClicked(tag: String?) {
        (supportFragmentManager.findFragmentByTag(BaseSinglePaneActivity.FRAGMENT_TAG) as DisplayBudgetAlertFragment).deleteSubscription()
    }

    /** The fragment takes the alert off its own list. */
    override fun subscriptionDeleted() {
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 147 with result 1005 reloads the alerts from the server.
        if (requestCode == 147 && resultCode == 1005) {
            showBudgetAlerts()
        } else if (requestCode == POWER_USAGE_ACCOUNTS && resultCode == RESULT_OK && data != null) {
            // A result without an account list is treated as an empty one.
            val accounts = data.getParcelableArrayListExtra<Account>("coop.nisc.android.core.AccountList") ?: arrayListOf()
            // Every meter of every chosen account is passed: accounts with meters {A, B} and {C}
            // give [A, B, C].
            startActivityForResult(Intent(this, PowerUsageAlertActivity::class.java)
                .putExtra("notificationInfo", Bundle().apply { putString("categoryId", PowerUsageNotification.CATEGORY_ID) })
                .putParcelableArrayListExtra("coop.nisc.android.core.AccountList", accounts)
                .putStringArrayListExtra("selectedMeters", accounts.flatMapTo(ArrayList()) { meters(it) }), POWER_USAGE_ALERT)
        } else if (requestCode == POWER_USAGE_ALERT) {
            // Any result from PowerUsageAlertActivity, whether cancelled or not, reloads the
            // alerts.
            showBudgetAlerts()
        }
    }

    /**
     * An account's meters are the keys of each service location's meter map; an account without
     * service locations has none.
     */
    private fun meters(account: Account): List<String> = account.detail.servLocs.orEmpty().flatMap { it.meterNumbersToExternalMeterBaseIds.keys }

    /** Lists the member's power-usage alerts, and offers to add one where the co-op defines them. */
    private fun showPowerUsageAlerts(data: MessengerData) {
        // The add button shows only when the co-op's notifications include the power-usage
        // category.
        findViewById<View>(R.id.add_power_usage_alert).isVisible = data.complexNotifications.orEmpty().containsKey(PowerUsageNotification.CATEGORY_ID)
        val alerts = findViewById<TextView>(R.id.power_usage_alerts)
        alerts.text = data.complexEventSubscriptions.orEmpty().filter { it.eventName == PowerUsageNotification.CATEGORY_ID }
            .joinToString("\n") { describe(it) }
        // With no power-usage subscriptions the joined text is empty and the view is hidden.
        alerts.isVisible = alerts.text.isNotEmpty()
    }

    private fun describe(subscription: EventSubscription): String {
        // Parameter values come as lists; only the first value of each threshold is shown.
        val parameters = subscription.parameters.orEmpty()
        // A threshold whose first value is missing or empty is left out, and the kept entries are
        // joined with ", ". For example, HOURLY_HIGH ["5"] and DAILY_LOW [""] give only the
        // hourly-high entry.
        val thresholds = listOf(PowerUsageNotification.HOURLY_HIGH to R.string.power_usage_hourly_high,
            PowerUsageNotification.HOURLY_LOW to R.string.power_usage_hourly_low, PowerUsageNotification.DAILY_HIGH to R.string.power_usage_daily_high,
            PowerUsageNotification.DAILY_LOW to R.string.power_usage_daily_low)
            .filter { !parameters[it.first]?.firstOrNull().isNullOrEmpty() }
            .joinToString { getString(R.string.power_usage_alert_threshold, getString(it.second), parameters[it.first]!!.first()) }
        return getString(R.string.power_usage_alert_row, parameters[PowerUsageNotification.ACCOUNT_NBR].orEmpty().joinToString(),
            parameters[PowerUsageNotification.METER_NUMBER].orEmpty().joinToString(), thresholds, subscription.transport?.address)
    }

    companion object {
        /**
         * Request codes kept apart from 147, which the budget-alert result uses.
         */
        private const val POWER_USAGE_ACCOUNTS = 148
        private const val POWER_USAGE_ALERT = 149
    }
}
