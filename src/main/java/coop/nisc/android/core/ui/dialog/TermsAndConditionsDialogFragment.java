/*
 * Shows one TermsAndConditionsSettings as a non-cancelable AlertDialog. The settings travel in the
 * arguments Bundle, and each button passes them, wrapped in a one-element list, to the listener
 * set through the setter.
 */
package coop.nisc.android.core.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.terms.TermsAndConditionsSettings;

import java.util.Collections;
import java.util.List;

/** Shows one set of terms with Accept and Decline; the buttons go to the listener the host sets. */
public class TermsAndConditionsDialogFragment extends DialogFragment {
    private static final String SETTINGS = "termsAndConditionsSettings";
    /**
     * This is a plain field, so it is null in a fragment the system recreates; the buttons then
     * only close the dialog.
     */
    private OnTermsAndConditionsButtonClickedListener listener;

    public interface OnTermsAndConditionsButtonClickedListener {
        void onAcceptBtnClicked(List<TermsAndConditionsSettings> termsAndConditionsSettingsList);

        void onDeclineBtnClicked(List<TermsAndConditionsSettings> termsAndConditionsSettingsList);
    }

    public static TermsAndConditionsDialogFragment newInstance(TermsAndConditionsSettings settings) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(SETTINGS, settings);
        TermsAndConditionsDialogFragment fragment = new TermsAndConditionsDialogFragment();
        fragment.setArguments(arguments);
        // Not cancelable, so back and outside touches do not close it and a button must be chosen.
        fragment.setCancelable(false);
        return fragment;
    }

    public void setOnTermsAndConditionsButtonClickedListener(OnTermsAndConditionsButtonClickedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TermsAndConditionsSettings settings = requireArguments().getParcelable(SETTINGS);
        // The single settings object is wrapped in an immutable one-element list to match the
        // listener's list parameter, so the listener cannot add to it.
        List<TermsAndConditionsSettings> terms = Collections.singletonList(settings);
        return new AlertDialog.Builder(requireContext())
                .setTitle(settings.getTitle())
                .setMessage(settings.getTermsAndConditionsText())
                .setPositiveButton(R.string.terms_btn_accept, (d, which) -> {
                    // With no listener, the button still dismisses the dialog, but nothing is told
                    // of the choice.
                    if (listener != null) listener.onAcceptBtnClicked(terms);
                })
                .setNegativeButton(R.string.terms_btn_decline, (d, which) -> {
                    if (listener != null) listener.onDeclineBtnClicked(terms);
                })
                .create();
    }
}
