/*
 * Lets the user set up a time-based one-time password by showing a shared key, copying it to the
 * clipboard, and sending a typed verification code with that key to the hosting activity's
 * AddTwoFactorListener. The key is held in otpKey, kept across recreation through the instance
 * state, and restored in onViewCreated; if none was saved, the parent AddTwoFactorAuthFragment's
 * key is used. setOneTimePassKey can also be called from outside, and it reaches the views with !!
 * whenever a context exists, so it needs the view to be created by then. The save button only
 * turns on while the code field holds text.
 */
package coop.nisc.android.core.ui.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import coop.nisc.android.core.R
import coop.nisc.android.core.databinding.FragmentAddTwoFactorOtpBinding
import coop.nisc.android.core.pojo.two_factor_auth.TwoFactorContact
import coop.nisc.android.core.pojo.two_factor_auth.TwoFactorMethod
import coop.nisc.android.core.util.UtilPrimaryColors
import kotlinx.android.synthetic.main.fragment_add_two_factor_otp.view.*

class AddTwoFactorOtpFragment : BaseFragment() {
    // Set in onAttach from the hosting activity and used by the save button.
    private lateinit var addTwoFactorListener: AddTwoFactorAuthFragment.AddTwoFactorListener
    private lateinit var binding: FragmentAddTwoFactorOtpBinding
    // Bundle key under which otpKey is kept across recreation.
    private val OTP_KEY = "otpKey"
    // The key last set or restored; stays null until one arrives.
    private var otpKey: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The cast failure is rethrown naming the activity, so a host that lacks the listener
        // fails at attach time instead of at the first click.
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
        binding = FragmentAddTwoFactorOtpBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        binding.root.requestLayout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restoring only sets the field and the view; unlike setOneTimePassKey it does not copy to
        // the clipboard or show the copied message again.
        if (savedInstanceState != null) {
            otpKey = savedInstanceState.getString(OTP_KEY)
            otpKey?.let {
                view.one_time_pass_key.visibility = View.VISIBLE
                view.one_time_pass_key.text = it
            }
        }
        // A key that came before this page was made is shown now.
        if (otpKey == null) {
            (parentFragment as? AddTwoFactorAuthFragment)?.otpKey?.let { setOneTimePassKey(it) }
        }

        // Both links take the app's primary color, parsed from the string the util returns;
        // Color.parseColor throws if that string is not a color it can parse.
        view.google_auth.setTextColor(Color.parseColor(UtilPrimaryColors.getPrimaryColor()))
        view.free_auth.setTextColor(Color.parseColor(UtilPrimaryColors.getPrimaryColor()))

        setupListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(OTP_KEY, otpKey)
    }

    private fun setupListeners() {
        // Each edit of the code field rechecks whether save can be used.
        view!!.one_time_pass_verification.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                enableOrDisableContinue()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        view!!.otp_cancel_button.setOnClickListener { _ ->
            activity?.onBackPressed()
        }

        view!!.otp_save_button.setOnClickListener { _ ->
            trackEvent("clickedTwoFactorOTPSaveButton", "", 0L)
            // The key sent is the text shown in the key view, not otpKey.
            addTwoFactorListener.saveAndVerifyTOTP(view!!.one_time_pass_verification.text.toString(),
                TwoFactorContact(view!!.one_time_pass_key.text.toString(), TwoFactorMethod.TOTP))
        }

        // Both links open an authenticator app's store page through ACTION_VIEW; startActivity
        // throws if no app handles the intent.
        view!!.google_auth.setOnClickListener { _ ->
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.authenticator2&hl=en_US")
            startActivity(i)
        }

        view!!.free_auth.setOnClickListener { _ ->
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://play.google.com/store/apps/details?id=org.fedorahosted.freeotp&hl=en_US")
            startActivity(i)
        }

        // Tapping the key copies it again; nothing happens without a context or a clipboard
        // service.
        view!!.one_time_pass_key.setOnClickListener { _ ->
            val clipboard: ClipboardManager? = context?.let { ContextCompat.getSystemService(it, ClipboardManager::class.java) }
            val clip = ClipData.newPlainText("One-time Password Key", view!!.one_time_pass_key.text.toString())
            if (clipboard != null) {
                context?.let { context ->
                    clipboard.setPrimaryClip(clip)
                    showMessageView(null, context.getString(R.string.manage_two_factor_auth_key_copied), false)
                }
            }
        }
    }

    private fun enableOrDisableContinue() {
        // Any non-empty text enables save; length and digits are not checked here.
        view!!.otp_save_button.isEnabled = view!!.one_time_pass_verification.text.toString().isNotEmpty()
    }

    // otpKey is stored first, so it is saved even when no context exists yet; the view, clipboard
    // and message steps run only with a context.
    fun setOneTimePassKey(oneTimePass: String) {
        otpKey = oneTimePass

        context?.let { context ->
            view!!.one_time_pass_key.visibility = View.VISIBLE
            view!!.one_time_pass_key.text = oneTimePass
            val clipboard: ClipboardManager? = ContextCompat.getSystemService(context, ClipboardManager::class.java)
            val clip = ClipData.newPlainText("One-time Password Key", oneTimePass)
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip)
                showMessageView(null, context.getString(R.string.manage_two_factor_auth_key_copied), false)
            }
        }
    }
}
