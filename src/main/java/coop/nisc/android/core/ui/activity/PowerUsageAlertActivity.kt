package coop.nisc.android.core.ui.activity

import android.content.Intent
import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.ui.fragment.PowerUsageThresholdFragment

/** Hosts [PowerUsageThresholdFragment], which reads this activity's intent extras. */
class PowerUsageAlertActivity : BaseSinglePaneActivity(R.string.power_usage_threshold_title) {
	override fun onCreatePane(): Fragment = PowerUsageThresholdFragment()

	/** The contacts screen (request 135) saved the alert: its result goes on to the screen that opened this one, which closes. */
	@Deprecated("Deprecated in Java")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == 135 && resultCode == RESULT_OK) {
			setResult(resultCode, data)
			finish()
		}
	}
}
