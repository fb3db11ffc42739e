package coop.nisc.android.core.util

import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.utility.CoopConfiguration

class UtilServiceLocation {
    companion object {
        /** The active accounts with a service location, on a system of record the co-op makes available. */
        fun getValidAccounts(accounts: ArrayList<Account>?, configuration: CoopConfiguration?): ArrayList<Account> {
            val systems = configuration?.availableSystems.orEmpty()
            return ArrayList(accounts.orEmpty().filter {
                UtilAccount.isAccountActive(it) && it.detail.servLocs.isNotEmpty() &&
                    (systems.isEmpty() || it.summary.id.systemID?.systemOfRecord?.name in systems)
            })
        }
    }
}
