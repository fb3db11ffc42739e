package coop.nisc.android.core.ui.activity

import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.ui.fragment.EditPowerUsageFragment

/** Hosts [EditPowerUsageFragment]; the intent extras become its arguments. */
class EditSettingsActivity : BaseSinglePaneActivity(R.string.power_usage_contacts_title) {
	override fun onCreatePane(): Fragment = EditPowerUsageFragment()
}
