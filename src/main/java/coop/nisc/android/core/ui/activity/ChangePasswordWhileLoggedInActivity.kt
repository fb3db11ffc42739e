/*
 * Hosts the shared password form and reacts to its callbacks. changePWStarted shows a progress
 * dialog under one tag, and changePWSuccessful or changePWFailed removes it before showing the
 * outcome. Success stores any kept password anew; failure shows a message chosen by the result
 * code.
 */
package coop.nisc.android.core.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.registration.UserPasswordResetResponse
import coop.nisc.android.core.server.response.DataProviderException
import coop.nisc.android.core.ui.fragment.ChangePasswordWhileLoggedOutFragment
import coop.nisc.android.core.util.UtilAuth
import coop.nisc.android.core.util.UtilCrypto

/**
 * The signed-in member's password change, titled by extra "coop.nisc.android.core.Title": the signed-out change's
 * form with the current password asked for too, and the same rules (result 48 when the co-op refuses the password).
 */
class ChangePasswordWhileLoggedInActivity : BaseSinglePaneWithToolbarActivity(), ChangePasswordWhileLoggedOutFragment.RetrievePasswordListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        isLoggedIn = true
        super.onCreate(savedInstanceState)
        // A missing extra leaves the screen with a null title.
        title = intent.getStringExtra("coop.nisc.android.core.Title")
    }

    override fun onCreatePane(): Fragment = ChangePasswordWhileLoggedOutFragment.newInstance(null)

    override fun changePWStarted() =
        showProgressDialog(null, getString(R.string.password_dialog_changing_password), false, CHANGE_PASSWORD)

    /** A password kept for signing in again is kept as the new one. */
    override fun changePWSuccessful(newPassword: String) {
        removeProgress(CHANGE_PASSWORD)
        val preferences = preferenceManager.providerPreferences
        val salt = preferences.getString("passwordSalt", null)
        // A kept password needs both the encrypted value and its salt. Without either one, nothing
        // is stored.
        if (preferences.getString("password", null) != null && salt != null) {
            // The key is built from the stored user name and the current domain, as in the e-mail
            // change, and the old salt is reused.
            val key = UtilAuth.generateKeyPassword(preferences.getString("user", null), serviceProviderContext.currentDomain)
            preferences.edit().putString("password", UtilCrypto.secureEncrypt(newPassword, key, salt)).apply()
        }
        // With finishOnDismiss true, dismissing the success message closes the screen.
        showMessageDialog(getString(R.string.generic_dialog_title_success), getString(R.string.password_dialog_msg_password_changed), true, PASSWORD_CHANGED)
    }

    override fun saveResponse(response: UserPasswordResetResponse?) {
    }

    override fun changePWFailed(exception: Exception?, requiresTwoFactor: Boolean?) {
        removeProgress(CHANGE_PASSWORD)
        // Code 48 shows the validation text. Any other failure, including one that is not a
        // DataProviderException, shows its own message, which may be null.
        val message = if ((exception as? DataProviderException)?.resultCode == 48) getString(R.string.password_dialog_msg_change_password_validation_error)
        else exception?.message
        showMessageDialog(getString(R.string.generic_dialog_title_error), message, false, GENERIC_ERROR_TAG)
    }

    companion object {
        private const val CHANGE_PASSWORD = "changePassword"
        private const val PASSWORD_CHANGED = "passwordChanged"
    }
}
