/*
 * Hosts the auto-pay account list pane for copying or cancelling EFT details. It passes the
 * intent's flag, NiscEAcct and source Account to AutoPayCopyAccountListFragment. Dismissing the
 * message dialog or pressing back ends the activity with result 708 and its own intent.
 */
package coop.nisc.android.core.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.gadget.HomeGadgets
import coop.nisc.android.core.pojo.payment.NiscEAcct
import coop.nisc.android.core.ui.fragment.AutoPayCopyAccountListFragment
import coop.nisc.android.core.ui.fragment.MessageDialogFragment
import coop.nisc.android.core.util.UtilAnalytics

class AutoPayCopyAccountListActivity : BaseSinglePaneActivity(), MessageDialogFragment.MessageDialogListener {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// A missing flag defaults to true, so the copy title shows unless the caller passes false;
		// onCreatePane uses the same default.
		title = getTitle(intent.getBooleanExtra("coop.nisc.android.core.isCopyingEft", true))
	}

	override fun onCreatePane(): Fragment {
		val isCopyingEft = intent.getBooleanExtra("coop.nisc.android.core.isCopyingEft", true)
		// The !! makes a missing NiscEAcct or Account extra throw while the pane is built, so
		// callers must supply both.
		val niscEAcct = intent.getParcelableExtra<NiscEAcct>("coop.nisc.android.core.NiscEAcct")!!
		val fromAccount = intent.getParcelableExtra<Account>("coop.nisc.android.core.Account")!!
		return AutoPayCopyAccountListFragment.newInstance(isCopyingEft, niscEAcct, fromAccount)
	}

	override fun messageDialogDismissed(tag: String?) {
		// Once the user dismisses the dialog, finish this activity.
		setResult(708, intent)
		finish()
	}

	override fun onBackPressed() {
		setResult(708, intent)
		finish()
		super.onBackPressed()
	}

	override fun getPageId(): String {
		return UtilAnalytics.buildPageView(HomeGadgets.BILLING_GADGET.getName(), "auto_pay_account_list")
	}

	private fun getTitle(isCopyingEft: Boolean): String {
		return if(isCopyingEft) getString(R.string.bill_pay_title_copy_eft) else getString(R.string.bill_pay_title_cancel_eft)
	}
}
