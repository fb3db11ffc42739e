/*
 * Builds one page of the recovery and registration pager for a mode taken from the arguments,
 * checks the typed fields and sends them on. The mode picks the visible fields and button text in
 * onViewCreated and the branch in submit. Any mode other than REGISTER or PASSWORD takes the
 * e-mail lookup branch. Server calls go through recover, which runs them off the main thread
 * behind a progress view.
 */
package coop.nisc.android.core.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputLayout
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.registration.RegistrationSubmission
import coop.nisc.android.core.server.provider.RegistrationProvider
import coop.nisc.android.core.ui.activity.ChangePasswordWhileLoggedOutActivity
import coop.nisc.android.core.viewmodel.AccountViewModel
import coop.nisc.android.core.viewmodel.LoadableResourceObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One page of the recovery and registration form. The password page opens a reset and goes on to
 * the new password, the e-mail page shows the e-mail registered for the account, and the register
 * page hands the details to its UserRegisterFragment. The name is asked when the co-op's security
 * fields list it.
 */
class RecoveryTabFragment : RecoveryAndRegistrationTabBaseFragment() {

    companion object {
        const val PASSWORD = "password"
        const val EMAIL = "email"
        const val REGISTER = "register"
        private const val MODE = "mode"
        private const val RECOVERING = "recovering"

        fun newInstance(mode: String) = RecoveryTabFragment().apply { arguments = bundleOf(MODE to mode) }
    }

    private val mode get() = requireArguments().getString(MODE)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.registrationEmail.isVisible = mode != EMAIL
        binding.registrationConfirmEmail.isVisible = mode != EMAIL
        binding.registrationSubmit.setText(when (mode) {
            PASSWORD -> R.string.recovery_btn_reset_password
            EMAIL -> R.string.recovery_btn_find_email
            else -> R.string.registration_btn_register
        })
        binding.registrationSubmit.setOnClickListener { submit() }
        val accountViewModel = ViewModelProvider(requireActivity()).get(AccountViewModel::class.java)
        // The activity-scoped AccountViewModel is shared across the activity, including
        // UserRegisterFragment's loading indicator. Only the success callback acts, so while
        // loading or after an error the name field keeps its layout visibility.
        accountViewModel.liveSecurityFields.observe(viewLifecycleOwner, LoadableResourceObserver({ fields ->
            binding.registrationName.isVisible = fields.orEmpty().contains("name")
        }, {}, {}))
        accountViewModel.loadSecurityFields()
    }

    /**
     * The !! throws if the layout wraps no EditText. Surrounding spaces are dropped before any
     * check.
     */
    private fun text(field: TextInputLayout) = field.editText!!.text.toString().trim()

    private fun submit() {
        clearErrors()
        val asked = listOf(binding.registrationAccountNumber, binding.registrationName, binding.registrationEmail,
            binding.registrationConfirmEmail).filter { it.isVisible }
        // Hidden fields are skipped. Only the first empty field gets an error, and nothing is
        // sent.
        asked.firstOrNull { text(it).isEmpty() }?.let {
            it.error = getString(R.string.recovery_error_required)
            return
        }
        val email = text(binding.registrationEmail)
        if (mode != EMAIL && !email.equals(text(binding.registrationConfirmEmail), ignoreCase = true)) {
            binding.registrationConfirmEmail.error = getString(R.string.recovery_error_email_mismatch)
            return
        }
        // A hidden name is sent as null, not as an empty string.
        val name = if (binding.registrationName.isVisible) text(binding.registrationName) else null
        val submission = RegistrationSubmission(text(binding.registrationAccountNumber), name, email)
        when (mode) {
            // The cast holds only when the page sits inside a UserRegisterFragment, as that
            // fragment's pager arranges for REGISTER.
            REGISTER -> (parentFragment as UserRegisterFragment).register(submission)
            // The reset call's result is not used. Success opens the new-password screen with the
            // submission as an extra.
            PASSWORD -> recover({ it.recoverPassword(submission) }) {
                startActivity(Intent(activity, ChangePasswordWhileLoggedOutActivity::class.java)
                    .putExtra("coop.nisc.android.core.RegistrationSubmission", submission))
            }
            else -> recover({ it.recoverEmail(submission) }) { emails ->
                showMessageView(getString(R.string.recovery_title_email),
                    getString(R.string.recovery_msg_email, submission.accountNumber, emails.joinToString()), false)
            }
        }
    }

    private fun <T> recover(request: (RegistrationProvider) -> T, onResult: (T) -> Unit) {
        // The RECOVERING tag lets the finally block remove this same progress view.
        showProgressView(null, getString(R.string.generic_dialog_msg_loading), false, false, RECOVERING)
        lifecycleScope.launch {
            try {
                // The request runs on the IO dispatcher, and onResult runs back on the lifecycle
                // scope's main thread. Both sit inside the try, so an exception from either ends
                // in the error message.
                onResult(withContext(Dispatchers.IO) { request(inject(RegistrationProvider::class.java)) })
            } catch (e: Exception) {
                showMessageView(getString(R.string.generic_dialog_title_error), e.message, false)
            } finally {
                removeProgressView(RECOVERING)
            }
        }
    }
}
