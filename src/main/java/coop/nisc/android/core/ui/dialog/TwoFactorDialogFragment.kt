/*
 * Shows a dialog that asks for a two-factor code during registration login and hands the code back
 * to the registering fragment. newInstance packs the Registration and an optional message into the
 * arguments. onCreate reads them back, preferring saved state, and onSaveInstanceState writes them
 * out so both survive recreation. onCreateDialog builds the view, and its buttons route to
 * doYesOption or doNoOption, both of which dismiss the dialog by its tag.
 */
package coop.nisc.android.core.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.registration.Registration
import coop.nisc.android.core.ui.fragment.UserRegisterFragment
import coop.nisc.android.core.util.FragmentTags

class TwoFactorDialogFragment : BaseDialogFragment() {

    companion object {
        private const val AUTH = "auth"
        private const val TWO_FACTOR_MESSAGE = "twoFactorMessage"
        fun newInstance(auth: Registration, twoFactorMessage: String): TwoFactorDialogFragment {
            val dialogFragment = TwoFactorDialogFragment()
            val bundle = Bundle()
            bundle.putParcelable(AUTH, auth)
            bundle.putString(TWO_FACTOR_MESSAGE, twoFactorMessage)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    protected lateinit var auth: Registration
    private var twoFactorMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Saved state takes priority over arguments because it holds the values carried over
            // from before recreation; a missing message reads as an empty string.
            auth = savedInstanceState.getParcelable<Parcelable>(AUTH) as Registration
            twoFactorMessage = savedInstanceState.getString(TWO_FACTOR_MESSAGE, "")
        } else {
            if (arguments != null) {
                auth = arguments?.getParcelable<Parcelable>(AUTH) as Registration
                twoFactorMessage = arguments?.getString(TWO_FACTOR_MESSAGE, "")
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(AUTH, auth)
        outState.putString(TWO_FACTOR_MESSAGE, twoFactorMessage)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity!!.layoutInflater
        // Build dialog
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(getString(R.string.registering_dialog_two_factor_title))
        @SuppressLint("InflateParams") val v =
            inflater.inflate(R.layout.two_factor_dialog, null)
        val code = v.findViewById<EditText>(R.id.registration_two_factor)
        val twoFactorMsgTv = v.findViewById<TextView>(R.id.two_factor_message)
        // A null or empty message hides the label entirely, so it takes no space above the code
        // field.
        if (twoFactorMessage.isNullOrEmpty()) {
            twoFactorMsgTv.visibility = View.GONE
        } else {
            twoFactorMsgTv.visibility = View.VISIBLE
            twoFactorMsgTv.text = twoFactorMessage
        }
        builder.setView(v)

        // Add action buttons
        builder.setNegativeButton(R.string.generic_btn_cancel) { _, _ -> doNoOption() }
        builder.setPositiveButton(R.string.generic_btn_continue) { _, _ -> doYesOption(code.text.toString()) }
        builder.setOnCancelListener { doNoOption() }
        val dialog = builder.create()
        // Set on the fragment so back presses and outside touches do not dismiss the dialog.
        isCancelable = false
        return dialog
    }

    /**
     * Dismisses first, then looks up the registering fragment by tag in the activity's fragment
     * manager; if it is absent or not a UserRegisterFragment, the code is dropped and nothing else
     * happens.
     */
    internal fun doYesOption(twoFactorCode: String) {
        dismissDialogFragment(FragmentTags.TWO_FACTOR_DIALOG)
        (activity?.supportFragmentManager?.findFragmentByTag(FragmentTags.USER_REGISTER_FRAGMENT) as? UserRegisterFragment)?.doLoginActionWithTwoFactor(
            auth, twoFactorCode
        )
    }

    internal fun doNoOption() {
        dismissDialogFragment(FragmentTags.TWO_FACTOR_DIALOG)
    }

}
