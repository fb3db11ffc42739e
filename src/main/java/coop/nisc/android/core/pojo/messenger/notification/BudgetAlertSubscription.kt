/*
 * Wraps one event subscription and reads the budget cost, fuel type and account number from its
 * parameter map each time they are accessed. Only currentSubscription is a constructor property,
 * so the data-class equality depends on it alone.
 */
package coop.nisc.android.core.pojo.messenger.notification

import coop.nisc.android.core.util.JsonParcelable

/** A budget alert: one subscription to [CATEGORY_ID], read through its budget and fuel-type parameters. */
data class BudgetAlertSubscription(val currentSubscription: EventSubscription?) : JsonParcelable() {

    /**
     * Takes the first value under the key; a null subscription, a null map, a missing key or an
     * empty list gives null.
     */
    val budgetCost: String? get() = currentSubscription?.parameters?.get(BUDGET_COST)?.firstOrNull()

    val fuelType: String? get() = currentSubscription?.parameters?.get(FUEL_TYPE)?.firstOrNull()

    /**
     * Uses the power-usage account key; "1234" gives 1234, while "12A" gives null through
     * toLongOrNull.
     */
    val acctNbr: Long? get() = currentSubscription?.parameters?.get(PowerUsageNotification.ACCOUNT_NBR)?.firstOrNull()?.toLongOrNull()

    companion object {
        const val CATEGORY_ID = "BUDGET_ALERT"
        const val BUDGET_COST = "BUDGET_COST"
        const val FUEL_TYPE = "FUEL_TYPE"

        @JvmField
        val CREATOR = creator(BudgetAlertSubscription::class.java)
    }
}
