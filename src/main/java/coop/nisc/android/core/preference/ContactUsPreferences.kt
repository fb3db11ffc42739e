package coop.nisc.android.core.preference

import android.content.Context
import com.google.gson.Gson
import coop.nisc.android.core.pojo.contactus.CoopContactUsOptions

/** The co-op's contact-us options, kept in the provider preferences for the screens that offer them. */
class ContactUsPreferences {
    companion object {
        private const val KEY = "coopContactUsOptions"

        fun saveCoopContactUsOptions(context: Context, preferenceManager: PreferenceManager, options: CoopContactUsOptions) {
            preferenceManager.providerPreferences.edit().putString(KEY, Gson().toJson(options)).apply()
        }

        /** The options last saved, or null. */
        fun getCoopContactUsOptions(preferenceManager: PreferenceManager): CoopContactUsOptions? =
            preferenceManager.providerPreferences.getString(KEY, null)?.let { Gson().fromJson(it, CoopContactUsOptions::class.java) }
    }
}
