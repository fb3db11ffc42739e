/*
 * Holds the category id and the parameter-map keys of a power-usage alert; BudgetAlertSubscription
 * reads its account number under the same ACCOUNT_NBR key.
 */
package coop.nisc.android.core.pojo.messenger.notification

/** The parameter keys of a power-usage alert. */
object PowerUsageNotification {
    const val CATEGORY_ID = "POWER_USAGE"
    const val ACCOUNT_NBR = "ACCOUNT_NBR"
    const val METER_NUMBER = "METER_NUMBER"
    const val HOURLY_HIGH = "HOURLY_HIGH"
    const val HOURLY_LOW = "HOURLY_LOW"
    const val DAILY_HIGH = "DAILY_HIGH"
    const val DAILY_LOW = "DAILY_LOW"
}
