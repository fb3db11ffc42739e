package coop.nisc.android.core.ui.activity

import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.ui.fragment.PowerUsageThresholdFragment

/** Hosts [PowerUsageThresholdFragment], which reads this activity's intent extras. */
class PowerUsageAlertActivity : BaseSinglePaneActivity(R.string.power_usage_threshold_title) {
	override fun onCreatePane(): Fragment = PowerUsageThresholdFragment()
}
