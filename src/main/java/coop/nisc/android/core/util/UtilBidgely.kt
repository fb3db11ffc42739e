package coop.nisc.android.core.util

import coop.nisc.android.core.pojo.reading.Industry
import coop.nisc.android.core.pojo.usage.BidgelyEligibleAccountInfo

class UtilBidgely {
    companion object {
        /** The energy-breakdown industries (electric and gas) when the account is listed as eligible; else none. */
        fun getEligibleIndustriesForAccountAndServiceLocation(account: Long, serviceLocation: String?,
                                                              infos: Set<BidgelyEligibleAccountInfo>?): Set<Industry> =
            if (infos.orEmpty().any { it.acctNbr == account && it.eligible }) setOf(Industry.ELECTRIC, Industry.GAS) else emptySet()
    }
}
