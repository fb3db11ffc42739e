/*
 * Hosts the two-factor fragment and carries out the three requests it makes as its listener:
 * saving a contact, generating an authenticator key, and verifying a code together with a contact.
 * Each request goes through the base class's call helper. The server work is in the first lambda,
 * and the handling of its result is in the second. A save or a verification that succeeds ends in
 * the same success dialog.
 */
package coop.nisc.android.core.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.two_factor_auth.TwoFactorContact
import coop.nisc.android.core.pojo.two_factor_auth.TwoFactorMethod
import coop.nisc.android.core.server.provider.SettingsProvider
import coop.nisc.android.core.ui.fragment.AddTwoFactorAuthFragment

/** Hosts the two-factor tabs and saves their contacts on the server. */
class ManageTwoFactorAuthActivity : BaseSinglePaneWithToolbarActivity(R.string.manage_two_factor_auth_title),
    AddTwoFactorAuthFragment.AddTwoFactorListener {

    /**
     * Fetched from the injector on every read rather than held in a field.
     */
    private val provider: SettingsProvider get() = injector.getInstance(SettingsProvider::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        isLoggedIn = true
        super.onCreate(savedInstanceState)
    }

    override fun onCreatePane(): Fragment = AddTwoFactorAuthFragment()

    override fun saveContact(twoFactorContact: TwoFactorContact) =
        call({ provider.saveTwoFactorContact(twoFactorContact) }) { saved(twoFactorContact) }

    /**
     * The generated key is handed to the fragment found under the base pane's tag. The cast
     * expects that pane to be the two-factor fragment.
     */
    override fun generateTotp() = call({ provider.generateTotp() }) { key ->
        (supportFragmentManager.findFragmentByTag(BaseSinglePaneActivity.FRAGMENT_TAG) as AddTwoFactorAuthFragment).setOneTimePassKey(key)
    }

    override fun saveAndVerifyTOTP(verificationCode: String, twoFactorContact: TwoFactorContact) =
        call({ provider.verifyTotp(verificationCode, twoFactorContact) }) { saved(twoFactorContact) }

    /** The authenticator app's contact is its key, which is no place codes are sent to. */
    private fun saved(contact: TwoFactorContact) = showMessageDialog(getString(R.string.generic_dialog_title_success),
        if (contact.method == TwoFactorMethod.TOTP) getString(R.string.manage_two_factor_auth_app_saved)
        else getString(R.string.manage_two_factor_auth_saved, contact.contact), true, "twoFactorSaved")
}
