/*
 * Hosts SecuritySettingsFragment and turns its biometric request into a yes/no confirmation dialog
 * tagged BIOMETRICS. Every answer from that dialog is passed to the fragment as an enable or
 * disable call.
 */
package coop.nisc.android.core.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.ui.dialog.ConfirmationDialogFragment
import coop.nisc.android.core.ui.fragment.SecuritySettingsFragment

/** Hosts the security settings; asks the member before biometric sign-in is turned on. */
class SecuritySettingsActivity : BaseSinglePaneWithToolbarActivity(R.string.settings_label_security),
    SecuritySettingsFragment.BiometricsListener, ConfirmationDialogFragment.ConfirmationDialogListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate runs, so the value is already set while the base class's
        // onCreate executes.
        isLoggedIn = true
        super.onCreate(savedInstanceState)
    }

    override fun onCreatePane(): Fragment = SecuritySettingsFragment()

    override fun onBiometricsPermissionRequest() {
        ConfirmationDialogFragment.newInstance(getString(R.string.settings_biometric_title), getString(R.string.settings_biometric_message), true)
            .show(supportFragmentManager, BIOMETRICS)
    }

    override fun confirmDialogYesClicked(tag: String?) = answer(tag, true)

    override fun confirmDialogNoClicked(tag: String?) = answer(tag, false)

    /**
     * Cancelling the dialog is treated like No, so false reaches the fragment.
     */
    override fun confirmDialogCanceled(tag: String?) = answer(tag, false)

    /**
     * Answers from dialogs with other tags are ignored. The cast expects the pane under
     * FRAGMENT_TAG to be the SecuritySettingsFragment from onCreatePane and fails if it is missing
     * or of another type.
     */
    private fun answer(tag: String?, enable: Boolean) {
        if (tag == BIOMETRICS) {
            (supportFragmentManager.findFragmentByTag(BaseSinglePaneActivity.FRAGMENT_TAG) as SecuritySettingsFragment).setBiometricLoginEnabled(enable)
        }
    }

    private companion object {
        const val BIOMETRICS = "biometrics"
    }
}
