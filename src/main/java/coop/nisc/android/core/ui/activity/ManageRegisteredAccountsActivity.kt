/*
 * Shows the registered-accounts list in a single pane under a toolbar, for a session marked as
 * logged in.
 */
package coop.nisc.android.core.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.ui.fragment.ManageRegisteredAccountsFragment

/** Hosts the list of accounts registered to the login. */
class ManageRegisteredAccountsActivity : BaseSinglePaneWithToolbarActivity(R.string.manage_registered_accounts_title) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is set before super.onCreate so the base class sees it while it creates the
        // screen.
        isLoggedIn = true
        super.onCreate(savedInstanceState)
    }

    override fun onCreatePane(): Fragment = ManageRegisteredAccountsFragment.newInstance()
}
