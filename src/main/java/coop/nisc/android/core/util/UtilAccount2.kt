package coop.nisc.android.core.util

import coop.nisc.android.core.ui.adapter.LocationAdapter

class UtilAccount2 {
    companion object {
        /** Locations by address, then by account number. */
        val serviceLocationAndAccountComparator: Comparator<LocationAdapter.ServiceLocationAndAccount> =
            compareBy<LocationAdapter.ServiceLocationAndAccount> { it.srvLoc.address?.streetAddress ?: "" }
                .thenBy { it.account.summary.id.acctNbr ?: 0L }
    }
}
