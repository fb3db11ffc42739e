package coop.nisc.android.core.ui.activity

import android.content.Intent
import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.ui.fragment.MultiAccountSelectListFragment

/** Hosts the multi-account picker; the picked accounts go back to the caller as extra .AccountList. */
class MultiAccountSelectActivity : BaseSinglePaneActivity(R.string.multi_account_select_title), MultiAccountSelectListFragment.MultiAccountListener {

    override fun onCreatePane(): Fragment = MultiAccountSelectListFragment()

    override fun saveClicked(selectedAccounts: ArrayList<Account>, autoSelected: Boolean) {
        setResult(RESULT_OK, Intent().putExtra("coop.nisc.android.core.AccountList", selectedAccounts))
        finish()
    }
}
