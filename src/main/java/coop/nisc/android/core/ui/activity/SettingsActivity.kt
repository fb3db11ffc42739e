package coop.nisc.android.core.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.squareup.otto.Subscribe
import coop.nisc.android.core.R
import coop.nisc.android.core.accounts.AccountRetrievalModel
import coop.nisc.android.core.database.repository.AccountRepository
import coop.nisc.android.core.event.preference.PreferenceClickedEvent
import coop.nisc.android.core.ui.dialog.ConfirmationDialogFragment
import coop.nisc.android.core.ui.fragment.SettingsFragment

/** Hosts the settings; signs the member out and clears the cache when its rows ask. */
class SettingsActivity : BaseSinglePaneWithToolbarActivity(R.string.settings_title), ConfirmationDialogFragment.ConfirmationDialogListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        isLoggedIn = true
        super.onCreate(savedInstanceState)
    }

    override fun onCreatePane(): Fragment = SettingsFragment.newInstance()

    @Subscribe
    fun onPreferenceClicked(event: PreferenceClickedEvent) {
        if (event.preferenceKey == getString(R.string.pref_key_signout)) {
            logout(true)
        }
    }

    /** "clearCache" confirmed: the cached files and accounts go, and the accounts are loaded afresh from the server. */
    override fun confirmDialogYesClicked(tag: String?) {
        if (tag == "clearCache") {
            cacheDir.listFiles()?.forEach { it.deleteRecursively() }
            injector.getInstance(AccountRepository::class.java).clear()
            call({ injector.getInstance(AccountRetrievalModel::class.java).getAccounts(true, false, false, null) }) {
                showMessageDialog(null, getString(R.string.settings_cache_cleared), false, "cacheCleared")
            }
        }
    }
}
