/*
 * Collects an email address twice for two-factor setup and, when both entries are valid and agree,
 * passes it as an email contact to the hosting activity. Each edit to either field reruns
 * enableOrDisableContinue, which toggles the continue button and the mismatch error label. The
 * error label's visibility is saved and restored across recreation. The activity must implement
 * AddTwoFactorListener, or attaching fails.
 */
package coop.nisc.android.core.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import coop.nisc.android.core.R
import coop.nisc.android.core.databinding.FragmentAddTwoFactorEmailBinding
import coop.nisc.android.core.pojo.two_factor_auth.TwoFactorContact
import coop.nisc.android.core.pojo.two_factor_auth.TwoFactorMethod
import coop.nisc.android.core.ui.widget.CustomButton
import coop.nisc.android.core.ui.widget.FloatingEditText

import java.util.Locale

class AddTwoFactorEmailFragment : BaseFragment() {

    private lateinit var addTwoFactorListener: AddTwoFactorAuthFragment.AddTwoFactorListener

    private val EMAIL_ERROR_VISIBLE = "emailErrorVisible"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {

            // A host that does not implement the listener fails here with a ClassCastException
            // naming the activity, rather than later on first use.
            addTwoFactorListener = activity as AddTwoFactorAuthFragment.AddTwoFactorListener
        } catch (e: ClassCastException) {
            throw ClassCastException(
                activity!!.toString() + " must implement AddTwoFactorListener"
            )
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = FragmentAddTwoFactorEmailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Only a saved true restores the label; otherwise it keeps the layout's visibility until
        // the next edit revalidates.
        if (savedInstanceState != null && savedInstanceState.getBoolean(EMAIL_ERROR_VISIBLE)) {
            requireView().findViewById<TextView>(R.id.email_error).visibility = View.VISIBLE
        }

        setupListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The view may already be gone when state is saved, in which case nothing is written and
        // the label is not restored.
        view?.let { outState.putBoolean(EMAIL_ERROR_VISIBLE, it.findViewById<TextView>(R.id.email_error).visibility == View.VISIBLE) }
    }


    private fun setupListeners() {
        val enabledContinueListener: TextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                enableOrDisableContinue()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }
        requireView().findViewById<FloatingEditText>(R.id.email).editText?.addTextChangedListener(enabledContinueListener)
        requireView().findViewById<FloatingEditText>(R.id.confirm_email).editText?.addTextChangedListener(enabledContinueListener)
        requireView().findViewById<CustomButton>(R.id.email_cancel_button).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<CustomButton>(R.id.email_continue_button).setOnClickListener {
            trackEvent("clickedTwoFactorEmailContinueButton", "", 0L)
            //  Save email contact
            val contact = TwoFactorContact(requireView().findViewById<FloatingEditText>(R.id.confirm_email).text.toString(), TwoFactorMethod.EMAIL)
            addTwoFactorListener.saveContact(contact)

        }
    }

    /**
     * Disables or enable the continue button based on the form requirements.
     * Also enables show errors when emails don't match.
     */
    private fun enableOrDisableContinue() {
        val email =
            requireView().findViewById<FloatingEditText>(R.id.email).editText?.text.toString()
        val confirmEmail =
            requireView().findViewById<FloatingEditText>(R.id.confirm_email).editText?.text.toString()

        // Email validation
        val validEmails = !TextUtils.isEmpty(email) &&
                Patterns.EMAIL_ADDRESS.matcher(email).matches() &&
                !TextUtils.isEmpty(confirmEmail) &&
                Patterns.EMAIL_ADDRESS.matcher(confirmEmail).matches()
        val emailsMatch =
            email.lowercase(Locale.getDefault()) == confirmEmail.lowercase(Locale.getDefault())

        requireView().findViewById<CustomButton>(R.id.email_continue_button).isEnabled = validEmails && emailsMatch
        if (!emailsMatch) {
            requireView().findViewById<TextView>(R.id.email_error).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.email_error).visibility = View.GONE
        }
    }

}
