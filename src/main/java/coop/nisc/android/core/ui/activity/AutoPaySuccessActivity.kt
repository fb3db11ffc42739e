/*
 * Shows the auto-pay success pane, building AutoPaySuccessFragment from the change type, Account
 * and NiscEAcct extras. A missing extra makes the cast or !! throw. A 708 result from a launched
 * child is forwarded with its data and closes this screen, while back press reports 706.
 */
package coop.nisc.android.core.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.gadget.HomeGadgets
import coop.nisc.android.core.pojo.payment.AutoPayChangeType
import coop.nisc.android.core.pojo.payment.NiscEAcct
import coop.nisc.android.core.ui.fragment.AutoPaySuccessFragment
import coop.nisc.android.core.util.UtilAnalytics

class AutoPaySuccessActivity : BaseSinglePaneActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setTitle(R.string.bill_pay_title_manage_auto_pay)
	}

	override fun onCreatePane(): Fragment {
		val changeType = intent.getSerializableExtra("coop.nisc.android.core.autoPayChangeType") as AutoPayChangeType
		val account = intent.getParcelableExtra<Account>("coop.nisc.android.core.Account")!!
		val copyEftInfo = intent.getParcelableExtra<NiscEAcct>("coop.nisc.android.core.NiscEAcct")!!
		return AutoPaySuccessFragment.newInstance(changeType, account, copyEftInfo)
	}

	override fun getPageId(): String {
		return UtilAnalytics.buildPageView(HomeGadgets.BILLING_GADGET.getName(), "auto_pay_success")
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (resultCode == 708) {
			setResult(708, data)
			finish()
		} else {
			// Any other result code falls through to the base handling, so other requests still
			// receive their results.
			super.onActivityResult(requestCode, resultCode, data)
		}
	}

	override fun onBackPressed() {
		setResult(706)
		super.onBackPressed()
	}
}
