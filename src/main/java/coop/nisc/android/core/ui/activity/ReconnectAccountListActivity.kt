package coop.nisc.android.core.ui.activity

import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.ui.fragment.ReconnectAccountListFragment

/** Hosts the list of disconnected accounts to choose for reconnection. */
class ReconnectAccountListActivity : BaseSinglePaneActivity(R.string.reconnect_title) {
    override fun onCreatePane(): Fragment = ReconnectAccountListFragment()
}
