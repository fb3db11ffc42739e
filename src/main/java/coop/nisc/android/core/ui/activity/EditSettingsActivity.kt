package coop.nisc.android.core.ui.activity

import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.ui.fragment.EditPowerUsageFragment

/** Hosts [EditPowerUsageFragment]; the intent extras become its arguments. */
class EditSettingsActivity : BaseSinglePaneActivity(R.string.power_usage_contacts_title) {
	override fun onCreatePane(): Fragment = EditPowerUsageFragment()

	/** A message that closes this screen follows a save: the screen ends with RESULT_OK. */
	override fun showMessage(title: String?, message: String?, shouldFinishOnDismiss: Boolean, cancelable: Boolean, tag: String?) {
		if (shouldFinishOnDismiss) setResult(RESULT_OK)
		super.showMessage(title, message, shouldFinishOnDismiss, cancelable, tag)
	}
}
