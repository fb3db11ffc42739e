/*
 * Keeps the member's usage selection (account number, service location and industry) in the
 * provider preferences under three fixed keys. saveAccount writes all three in one edit, and the
 * three getters read them back, giving 0 or null when nothing was saved.
 */
package coop.nisc.android.core.preference

import android.content.Context

/** The account, service location and industry the member last chose for usage (provider preferences). */
class SelectedAccountUsagePreferences {
    companion object {
        private const val ACCOUNT = "usageAccount"
        private const val SERVICE_LOCATION = "usageServiceLocation"
        private const val INDUSTRY = "usageIndustry"

        fun saveAccount(context: Context, preferenceManager: PreferenceManager, accountNumber: String,
                        serviceLocation: Any?, industry: String) {
            // accountNumber is parsed before the edit runs, so "12345" is stored as 12345L, while
            // "A-1" throws NumberFormatException and nothing is written; a null serviceLocation
            // removes the stored one.
            preferenceManager.providerPreferences.edit().putLong(ACCOUNT, accountNumber.toLong())
                .putString(SERVICE_LOCATION, serviceLocation?.toString()).putString(INDUSTRY, industry).apply()
        }

        fun getAccountID(context: Context, preferenceManager: PreferenceManager): Long =
            preferenceManager.providerPreferences.getLong(ACCOUNT, 0L)

        fun getServiceLocation(context: Context, preferenceManager: PreferenceManager): String? =
            preferenceManager.providerPreferences.getString(SERVICE_LOCATION, null)

        fun getIndustry(context: Context, preferenceManager: PreferenceManager): String? =
            preferenceManager.providerPreferences.getString(INDUSTRY, null)
    }
}
