package coop.nisc.android.core.util

import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.usage.BidgelyEligibleAccountInfo

object UtilManageNotifications {

    /** The accounts of the budget alert's service types that the insight service lists as eligible. */
    @JvmStatic
    fun filterAccountsForBudgetAlert(accounts: List<Account>, accountTypesForBudgetAlert: List<String>,
                                     bidgelyAccountInfos: Set<BidgelyEligibleAccountInfo>): ArrayList<Account> =
        accounts.filterTo(ArrayList()) { account ->
            account.summary.service in accountTypesForBudgetAlert &&
                bidgelyAccountInfos.any { it.acctNbr == account.summary.id.acctNbr && it.eligible }
        }
}
