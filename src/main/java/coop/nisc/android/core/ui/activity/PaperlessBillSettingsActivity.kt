/*
 * Hosts the paper-bill settings fragment for the accounts passed in the intent. The fragment is
 * added under its own tag, for a logged-in session.
 */
package coop.nisc.android.core.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.ui.fragment.PaperBillSettingsFragment

/** Hosts the printed-bill choices of the accounts in extra "coop.nisc.android.core.AccountList". */
class PaperlessBillSettingsActivity : BaseSinglePaneWithToolbarActivity(R.string.paperless_bill_settings_title) {

    override fun onCreate(savedInstanceState: Bundle?) {
        isLoggedIn = true
        // Set before super.onCreate, like the login flag, so the base class can use the tag while
        // it creates the pane.
        fragmentTag = PaperBillSettingsFragment.FRAGMENT_TAG
        super.onCreate(savedInstanceState)
    }

    @Suppress("DEPRECATION")
    override fun onCreatePane(): Fragment =
        PaperBillSettingsFragment.newInstance(intent.getParcelableArrayListExtra<Account>("coop.nisc.android.core.AccountList") ?: ArrayList())
}
