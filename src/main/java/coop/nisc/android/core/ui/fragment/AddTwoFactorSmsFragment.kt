/*
 * Collects a phone number for text-message codes and hands it, with separators stripped, to the
 * hosting activity's AddTwoFactorListener as a TEXT contact. The field is formatted as the user
 * types, and continue turns on only once at least ten characters remain after stripping. No state
 * is kept; the field's text is read on each check and on click.
 */
package coop.nisc.android.core.ui.fragment

import android.content.Context
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import coop.nisc.android.core.databinding.FragmentAddTwoFactorSmsBinding
import coop.nisc.android.core.pojo.two_factor_auth.TwoFactorContact
import coop.nisc.android.core.pojo.two_factor_auth.TwoFactorMethod
import kotlinx.android.synthetic.main.fragment_add_two_factor_sms.view.*

class AddTwoFactorSmsFragment : BaseFragment() {
    private lateinit var addTwoFactorListener: AddTwoFactorAuthFragment.AddTwoFactorListener

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            addTwoFactorListener = activity as AddTwoFactorAuthFragment.AddTwoFactorListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement AddTwoFactorListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = FragmentAddTwoFactorSmsBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupListeners()
    }

    private fun setupListeners() {
        // The formatting watcher reformats the text for the default locale's country before the
        // checks below run.
        view!!.phone.editText.addTextChangedListener(object : PhoneNumberFormattingTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                enableOrDisableContinue()
                val str = s?.toString()
                // A lone leading "1" or formatting character is dropped
                if (s != null && s.length == 1 && (str == "1" || str == "-" || str == ")" || str == " ")) {
                    s.clear()
                }
            }
        })

        view!!.text_cancel_button.setOnClickListener { _ ->
            activity?.onBackPressed()
        }

        view!!.text_continue_button.setOnClickListener { _ ->
            trackEvent("clickedTwoFactorTextContinueButton", "", 0L)
            // Only dialable characters are sent, so "(555) 123-4567" becomes "5551234567".
            addTwoFactorListener.saveContact(TwoFactorContact(
                PhoneNumberUtils.stripSeparators(view!!.phone.text.toString()),
                TwoFactorMethod.TEXT))
        }
    }

    private fun enableOrDisableContinue() {
        // For example, "(555) 123-456" strips to 9 characters and stays disabled; one more digit
        // makes 10 and enables it.
        view!!.text_continue_button.isEnabled = PhoneNumberUtils.stripSeparators(view!!.phone.text.toString()).length >= 10
    }
}
