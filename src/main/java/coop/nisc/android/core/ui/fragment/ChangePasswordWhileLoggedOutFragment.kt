/*
 * newInstance stores the reset submission in the arguments, and a null submission means a
 * signed-in member is changing their own password. onCreateView builds the form, and the change
 * button validates it before handing off to change. change tells the host the request has started,
 * then runs it on the IO dispatcher through one of two providers. The outcome goes back through
 * RetrievePasswordListener, which the host activity must implement.
 */
package coop.nisc.android.core.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.registration.RegistrationSubmission
import coop.nisc.android.core.pojo.registration.UserPasswordResetResponse
import coop.nisc.android.core.preference.PreferenceManager
import coop.nisc.android.core.server.provider.RegistrationProvider
import coop.nisc.android.core.server.provider.SettingsProvider
import coop.nisc.android.core.server.response.DataProviderException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The new-password form of a password reset, or, with no reset (signed in), of the member's own
 * change, which asks for the current password too. The server checks the reset (and the two-factor
 * code of a member who has one) or the current password, and stores the password; the host hears
 * how it went.
 */
class ChangePasswordWhileLoggedOutFragment : BaseFragment() {

    /**
     * Call order: changePWStarted comes before each request. A result code of 0 then brings
     * saveResponse followed by changePWSuccessful with the new password. Anything else brings
     * changePWFailed, whose flag is false for a thrown exception and otherwise carries the
     * server's requiresTwoFactor.
     */
    interface RetrievePasswordListener {
        fun changePWStarted()
        fun changePWSuccessful(newPassword: String)
        fun saveResponse(response: UserPasswordResetResponse?)
        fun changePWFailed(exception: Exception?, requiresTwoFactor: Boolean?)
    }

    companion object {
        private const val SUBMISSION = "submission"

        @JvmStatic
        fun newInstance(submission: RegistrationSubmission?) =
            ChangePasswordWhileLoggedOutFragment().apply { arguments = bundleOf(SUBMISSION to submission) }
    }

    private lateinit var listener: RetrievePasswordListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement the listener.
        listener = context as RetrievePasswordListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_change_password_logged_out, container, false)
        val submission = requireArguments().getParcelable<RegistrationSubmission>(SUBMISSION)
        val current = view.findViewById<EditText>(R.id.current_password)
        // The current-password field appears only for the signed-in change, because a reset is
        // verified by the submission instead.
        current.isVisible = submission == null
        // The email comes from the submission, or else from the "email" key in the provider
        // preferences, which gives an empty string when the key is absent.
        view.findViewById<TextView>(R.id.change_password_intro).text = getString(R.string.password_msg_choose_new,
            submission?.email ?: inject(PreferenceManager::class.java).providerPreferences.getString("email", ""))
        val password = view.findViewById<EditText>(R.id.new_password)
        val confirm = view.findViewById<EditText>(R.id.confirm_password)
        val code = view.findViewById<EditText>(R.id.two_factor_code)
        view.findViewById<View>(R.id.change_password).setOnClickListener {
            // Checks run in order and stop at the first failure, so one tap marks at most one
            // field. For example, an empty current password is flagged before an empty new one,
            // and a mismatch puts its error on the confirm field.
            when {
                current.isVisible && current.text.isEmpty() -> current.error = getString(R.string.recovery_error_required)
                password.text.isEmpty() -> password.error = getString(R.string.recovery_error_required)
                password.text.toString() != confirm.text.toString() -> confirm.error = getString(R.string.password_error_mismatch)
                else -> change(submission, password.text.toString(), code, current.text.toString())
            }
        }
        return view
    }

    private fun change(submission: RegistrationSubmission?, password: String, code: EditText, currentPassword: String) {
        listener.changePWStarted()
        // A hidden code field sends null, so a code is sent only once the field has been shown.
        val twoFactorCode = if (code.isVisible) code.text.toString() else null
        lifecycleScope.launch {
            val response = try {
                withContext(Dispatchers.IO) {
                    // With no submission, the current password is checked by SettingsProvider. A
                    // reset instead goes through RegistrationProvider with the submission and
                    // two-factor code, and the current password is ignored.
                    if (submission == null) inject(SettingsProvider::class.java).changePassword(currentPassword, password)
                    else inject(RegistrationProvider::class.java).changePassword(submission, password, twoFactorCode)
                }
            } catch (e: Exception) {
                // Any exception, not only provider errors, is reported with requiresTwoFactor
                // false and ends the coroutine.
                listener.changePWFailed(e, false)
                return@launch
            }
            // Only a result code of 0 counts as success.
            if (response.resultCode == 0) {
                listener.saveResponse(response)
                listener.changePWSuccessful(password)
            } else {
                // The code field is revealed when the server asks for two-factor and never hidden
                // again, so the next attempt sends the typed code.
                code.isVisible = code.isVisible || response.requiresTwoFactor
                // The server's message and result code are wrapped in a DataProviderException so
                // the host gets an exception, as in the thrown case.
                listener.changePWFailed(DataProviderException(response.message, response.resultCode), response.requiresTwoFactor)
            }
        }
    }
}
