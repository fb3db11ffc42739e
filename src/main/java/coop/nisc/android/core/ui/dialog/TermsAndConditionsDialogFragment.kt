package coop.nisc.android.core.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.terms.TermsAndConditionsSettings

/** Shows terms and reports whether the member accepted or declined them. */
class TermsAndConditionsDialogFragment : DialogFragment() {
    private var listener: OnTermsAndConditionsButtonClickedListener? = null

    interface OnTermsAndConditionsButtonClickedListener {
        fun onAcceptBtnClicked(termsAndConditions: List<TermsAndConditionsSettings>)
        fun onDeclineBtnClicked(termsAndConditions: List<TermsAndConditionsSettings>)
    }

    fun setOnTermsAndConditionsButtonClickedListener(listener: OnTermsAndConditionsButtonClickedListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val terms = requireArguments().getSerializable(TERMS) as TermsAndConditionsSettings
        return AlertDialog.Builder(requireContext())
            .setTitle(terms.title)
            .setMessage(terms.termsAndConditionsText)
            .setPositiveButton(R.string.terms_and_conditions_accept) { _, _ -> listener?.onAcceptBtnClicked(listOf(terms)) }
            .setNegativeButton(R.string.terms_and_conditions_decline) { _, _ -> listener?.onDeclineBtnClicked(listOf(terms)) }
            .create()
    }

    companion object {
        private const val TERMS = "terms"

        @JvmStatic
        fun newInstance(terms: TermsAndConditionsSettings) = TermsAndConditionsDialogFragment().apply {
            arguments = Bundle().apply { putSerializable(TERMS, terms) }
        }
    }
}
