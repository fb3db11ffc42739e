/*
 * Validates the two fields on tap and, when they agree, runs the change through BaseActivity.call.
 * The server request and the local updates therefore run off the main thread behind the loading
 * dialog, and any failure shows the error dialog. Nothing local changes unless the server accepts
 * the address. Once every step has succeeded, a success dialog closes the screen on dismiss.
 */
package coop.nisc.android.core.ui.activity

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.EditText
import coop.nisc.android.core.R
import coop.nisc.android.core.accounts.AccountRetrievalModel
import coop.nisc.android.core.database.repository.AccountRepository
import coop.nisc.android.core.server.provider.SettingsProvider
import coop.nisc.android.core.util.UtilAuth
import coop.nisc.android.core.util.UtilCrypto

/**
 * The signed-in member's e-mail address change: the new address twice. The server makes it the sign-in name; the
 * provider preferences follow it ("email", and "user" where it was the address, with a kept password keyed anew), and
 * the accounts are cached again under it.
 */
class ChangeEmailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Marks the screen as signed in, so the base's onResume sends it back to sign-in once the
        // session has ended.
        isLoggedIn = true
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_label_change_email)
        setContentView(R.layout.activity_change_email)
        val email = findViewById<EditText>(R.id.new_email)
        val confirm = findViewById<EditText>(R.id.confirm_email)
        findViewById<View>(R.id.change_email_button).setOnClickListener {
            val address = email.text.toString().trim()
            when {
                !Patterns.EMAIL_ADDRESS.matcher(address).matches() -> email.error = getString(R.string.change_email_error_invalid)
                !address.equals(confirm.text.toString().trim(), true) -> confirm.error = getString(R.string.recovery_error_email_mismatch)
                else -> change(address.lowercase())
            }
        }
    }

    private fun change(address: String) = call({
        injector.getInstance(SettingsProvider::class.java).changeEmail(address)
        injector.getInstance(AccountRepository::class.java).clear()
        val preferences = preferenceManager.providerPreferences
        val edit = preferences.edit().putString("email", address)
        val user = preferences.getString("user", null)
        // The preferences still hold the old address here, because the edit is applied only later.
        // A member whose user name was that address, compared ignoring case, gets the new address
        // as user name.
        if (user.equals(preferences.getString("email", null), true)) {
            edit.putString("user", address)
            val stored = preferences.getString("password", null)
            val salt = preferences.getString("passwordSalt", null)
            if (stored != null && salt != null) {
                val domain = serviceProviderContext.currentDomain
                // The kept password's key is derived from the user name and domain. It is
                // decrypted with the old name's key and encrypted again with the new address's
                // key, using the same salt.
                val password = UtilCrypto.secureDecrypt(stored, UtilAuth.generateKeyPassword(user, domain), salt)
                edit.putString("password", UtilCrypto.secureEncrypt(password, UtilAuth.generateKeyPassword(address, domain), salt))
            }
        }
        edit.apply()
        // The accounts are loaded again only after the cleared repository and the new preferences
        // are in place.
        injector.getInstance(AccountRetrievalModel::class.java).getAccounts(true, false, false, null)
    }) { showMessageDialog(getString(R.string.generic_dialog_title_success), getString(R.string.change_email_saved, address), true, "emailChanged") }
}
