/*
 * Hosts RoundUpAccountListFragment as its only pane and listens to it, so a pick in the fragment
 * closes this screen with RESULT_OK and the picked values.
 */
package coop.nisc.android.core.ui.activity

import android.content.Intent
import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.roundUp.RoundUp
import coop.nisc.android.core.ui.fragment.RoundUpAccountListFragment

/** Hosts the round-up account list; the chosen account, its round-up and eligibility go back to the caller. */
class RoundUpAccountListActivity : BaseSinglePaneActivity(R.string.round_up_title), RoundUpAccountListFragment.AccountListener {

    override fun onCreatePane(): Fragment = RoundUpAccountListFragment()

    override fun onAccountSelected(account: Account, roundUp: RoundUp?, isEligible: Boolean) {
        // The cast picks putExtra's Parcelable overload for the account; a null roundUp is stored
        // as a null extra under its key.
        setResult(RESULT_OK, Intent().putExtra("coop.nisc.android.core.Account", account as android.os.Parcelable)
            .putExtra("roundUp", roundUp).putExtra("isEligible", isEligible))
        finish()
    }
}
