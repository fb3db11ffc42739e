package coop.nisc.android.core.ui.activity

import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.ui.fragment.AccountRecoveryFragment

/** Hosts the account recovery tabs (a forgotten password or e-mail), opened from the sign-in screen. */
class AccountRecoveryActivity : BaseSinglePaneWithToolbarActivity(R.string.account_recovery_title) {

    override fun onCreatePane(): Fragment = AccountRecoveryFragment()
}
