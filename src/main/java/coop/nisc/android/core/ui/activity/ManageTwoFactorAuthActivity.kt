package coop.nisc.android.core.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.two_factor_auth.TwoFactorContact
import coop.nisc.android.core.server.provider.SettingsProvider
import coop.nisc.android.core.ui.fragment.AddTwoFactorAuthFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Hosts the two-factor tabs and saves their contacts on the server. */
class ManageTwoFactorAuthActivity : BaseSinglePaneWithToolbarActivity(R.string.manage_two_factor_auth_title),
    AddTwoFactorAuthFragment.AddTwoFactorListener {

    private val provider: SettingsProvider get() = injector.getInstance(SettingsProvider::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        isLoggedIn = true
        super.onCreate(savedInstanceState)
    }

    override fun onCreatePane(): Fragment = AddTwoFactorAuthFragment()

    override fun saveContact(twoFactorContact: TwoFactorContact) =
        call({ provider.saveTwoFactorContact(twoFactorContact) }) { saved(twoFactorContact) }

    override fun generateTotp() = call({ provider.generateTotp() }) { key ->
        (supportFragmentManager.findFragmentByTag(BaseSinglePaneActivity.FRAGMENT_TAG) as AddTwoFactorAuthFragment).setOneTimePassKey(key)
    }

    override fun saveAndVerifyTOTP(verificationCode: String, twoFactorContact: TwoFactorContact) =
        call({ provider.verifyTotp(verificationCode, twoFactorContact) }) { saved(twoFactorContact) }

    private fun saved(contact: TwoFactorContact) = showMessageDialog(getString(R.string.generic_dialog_title_success),
        getString(R.string.manage_two_factor_auth_saved, contact.contact), true, "twoFactorSaved")

    /** Runs the server call off the main thread; a failure shows the server's message. */
    private fun <T> call(work: () -> T, done: (T) -> Unit) {
        showLoading()
        lifecycleScope.launch {
            val result = runCatching { withContext(Dispatchers.IO) { work() } }
            removeLoading()
            result.fold(done) { showMessageDialog(getString(R.string.generic_dialog_title_error), it.message, false, ERROR_TAG) }
        }
    }
}
