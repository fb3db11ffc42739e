/*
 * Works out which industries each account may use the Bidgely-backed features for, from
 * eligibility records saved at sign-in. retrieveBidgelyInfo parses the provider preference into a
 * set and yields an empty set when nothing is stored. The other functions then keep only records
 * whose account number matches and whose eligible flag is set. They merge those records'
 * industries into LinkedHashSets, so repeated industries appear once, in the order first met.
 */
package coop.nisc.android.core.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.reading.Industry
import coop.nisc.android.core.pojo.usage.BidgelyEligibleAccountInfo
import coop.nisc.android.core.preference.PreferenceManager

class UtilBidgely {
    companion object {
        /** The industries the account's eligibility info lists when the account is eligible; else none. */
        fun getEligibleIndustriesForAccountAndServiceLocation(account: Long, serviceLocation: Any?,
                                                              infos: Set<BidgelyEligibleAccountInfo>?): Set<Industry> =
            infos.orEmpty().filter { it.acctNbr == account && it.eligible }.flatMapTo(LinkedHashSet()) { it.industries }
    
        /** The eligibility infos stored at sign-in (provider preference bidgelyEligibleAccountInfo, a JSON array). */
        fun retrieveBidgelyInfo(preferenceManager: PreferenceManager): Set<BidgelyEligibleAccountInfo> =
            Gson().fromJson<Set<BidgelyEligibleAccountInfo>>(preferenceManager.providerPreferences.getString("bidgelyEligibleAccountInfo", ""),
                object : TypeToken<HashSet<BidgelyEligibleAccountInfo>>() {}.type) ?: emptySet()

        /**
         * Checks membership in the account's merged industry set, so an ineligible record for the
         * account never makes this true, even if it lists the industry.
         */
        fun isAccountEligibleForIndustry(account: Account, industry: Industry, infos: Set<BidgelyEligibleAccountInfo>): Boolean =
            industry in getEligibleIndustriesForAccountAndServiceLocation(account.summary.id.acctNbr, null, infos)

        /**
         * Union over all accounts. For example, accounts whose eligible records list {A} and {A,
         * B} give {A, B}; an empty list gives an empty set.
         */
        fun getEligibleIndustriesForAccountList(accounts: List<Account>, infos: Set<BidgelyEligibleAccountInfo>): Set<Industry> =
            accounts.flatMapTo(LinkedHashSet()) { getEligibleIndustriesForAccountAndServiceLocation(it.summary.id.acctNbr, null, infos) }
    }
}
