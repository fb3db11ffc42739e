/*
 * Hosts the register page in a one-page pager and runs the registration and sign-in calls for it.
 * RecoveryTabFragment calls register with the checked details, and send posts them. The result of
 * send chooses between finishing, asking for a two-factor code, or signing in through login, which
 * may ask for the code again. Every server call goes through request, which runs it off the main
 * thread behind one progress view.
 */
package coop.nisc.android.core.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import coop.nisc.android.core.R
import coop.nisc.android.core.databinding.PasswordDialogBinding
import coop.nisc.android.core.model.LoginModel
import coop.nisc.android.core.pojo.registration.Registration
import coop.nisc.android.core.pojo.registration.RegistrationSubmission
import coop.nisc.android.core.pojo.two_factor_auth.AuthenticationRequest
import coop.nisc.android.core.preference.PreferenceManager
import coop.nisc.android.core.server.provider.RegistrationProvider
import coop.nisc.android.core.ui.dialog.TwoFactorDialogFragment
import coop.nisc.android.core.util.ActivityHelper
import coop.nisc.android.core.util.FragmentTags
import coop.nisc.android.core.viewmodel.AccountViewModel
import coop.nisc.android.core.viewmodel.LoadableResourceObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers an account from the register page's details. A new user chooses a password and is
 * then signed in, with the two-factor code when the server asks for one; a signed-in user
 * (argument "coop.nisc.android.core.isAuthenticated") adds the account to their own. The activity
 * finishes with RESULT_OK once done.
 */
class UserRegisterFragment : RecoveryAndRegistrationBaseFragment() {

    /**
     * A missing argument reads as false, so the new-user path is the default.
     */
    private val authenticated get() = requireArguments().getBoolean("coop.nisc.android.core.isAuthenticated")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tabLayout.isVisible = false
        // Only the REGISTER page, with the tabs hidden. That page's parent is this fragment, which
        // its submit relies on.
        binding.viewPager.adapter = AccountRecoveryPagerAdapter(this, listOf(RecoveryTabFragment.REGISTER))
        val indicator = binding.userRegisterLoadingIndicator
        // The indicator shows progress while the security fields load, and the content on success
        // or error.
        ViewModelProvider(requireActivity()).get(AccountViewModel::class.java).liveSecurityFields.observe(viewLifecycleOwner,
            LoadableResourceObserver({ indicator.showContentView() }, { indicator.showContentView() }, { indicator.showProgressView() }))
    }

    fun register(submission: RegistrationSubmission) {
        if (authenticated) {
            // A signed-in user sends no password and sees no dialog.
            send(Registration(submission, null))
            return
        }
        val dialog = PasswordDialogBinding.inflate(layoutInflater)
        dialog.registrationPasswordText.text = getString(R.string.registration_msg_choose_password, submission.email)
        // The password is sent as typed, even if empty; Cancel just closes the dialog.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.registration_title_password)
            .setView(dialog.root)
            .setPositiveButton(R.string.generic_btn_continue) { _, _ ->
                send(Registration(submission, dialog.registrationPassword.text.toString()))
            }
            .setNegativeButton(R.string.generic_btn_cancel, null)
            .show()
    }

    /**
     * The same sign-in as login, with a code; a TWO_FACTOR_INVALID answer reopens the code dialog.
     */
    fun doLoginActionWithTwoFactor(auth: Registration, twoFactorCode: String) = login(auth, twoFactorCode)

    private fun send(registration: Registration) = request({ inject(RegistrationProvider::class.java).register(registration, authenticated) }) {
        // A signed-in user finishes at once. For a new user, a TWO_FACTOR_REQUIRED status opens
        // the code dialog with the server's message, and any other status signs in without a code.
        when {
            authenticated -> finishRegistered()
            it.get("status").asString == "TWO_FACTOR_REQUIRED" -> askTwoFactorCode(registration, it.get("message").asString)
            else -> login(registration, null)
        }
    }

    private fun login(registration: Registration, code: String?) = request({
        // LoginModel sends the stored password while one is stored: the registration signs in with the chosen one
        inject(PreferenceManager::class.java).providerPreferences.edit().remove("password").apply()
        inject(LoginModel::class.java).login(AuthenticationRequest(registration.email, registration.password, code), null)
    }) {
        // Every other status is passed to ActivityHelper.login, and the activity finishes.
        if (it.status == "TWO_FACTOR_INVALID") {
            askTwoFactorCode(registration, it.message)
        } else {
            inject(ActivityHelper::class.java).login(it)
            finishRegistered()
        }
    }

    /**
     * A null message reaches the dialog as an empty string.
     */
    private fun askTwoFactorCode(registration: Registration, message: String?) =
        showDialogFragment(TwoFactorDialogFragment.newInstance(registration, message.orEmpty()), FragmentTags.TWO_FACTOR_DIALOG)

    private fun finishRegistered() {
        // RESULT_OK is set before finish so the caller receives it.
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    private fun <T> request(call: () -> T, onResult: (T) -> Unit) {
        // Tagged REGISTERING so that the finally block removes this progress view.
        showProgressView(null, getString(R.string.registration_dialog_registering), false, false, REGISTERING)
        lifecycleScope.launch {
            try {
                // call runs on the IO dispatcher and onResult back on the main thread. Both sit
                // inside the try, so a failure in either shows the exception's message.
                onResult(withContext(Dispatchers.IO) { call() })
            } catch (e: Exception) {
                showMessageView(getString(R.string.generic_dialog_title_error), e.message, false)
            } finally {
                removeProgressView(REGISTERING)
            }
        }
    }

    private companion object {
        const val REGISTERING = "registering"
    }
}
