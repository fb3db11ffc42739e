/*
 * Builds a yes/no AlertDialog and routes its answer through ConfirmationDialogListener, passing
 * the fragment's tag. The listener is looked up at click time: first the explicit one, then the
 * host activity. Title and message travel in the arguments Bundle.
 */
package coop.nisc.android.core.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import coop.nisc.android.core.R;

/**
 * A yes/no question. The answer goes to the listener set on the dialog, else to the host activity
 * when it is a ConfirmationDialogListener, with the dialog's tag.
 */
public class ConfirmationDialogFragment extends DialogFragment {

    /** The buttons the dialog offers. */
    public enum Buttons { YES_NO }

    /** Hears the answer either with the dialog's tag or as plain confirm/cancel; implement either shape. */
    public interface ConfirmationDialogListener {
        /**
         * The tagged callbacks default to the plain ones: yes goes to onConfirm, while no and
         * cancel both go to onCancel. The plain ones do nothing by default, so an implementor that
         * overrides none of these gets no effect.
         */
        default void confirmDialogYesClicked(String tag) {
            onConfirm();
        }

        default void confirmDialogNoClicked(String tag) {
            onCancel();
        }

        default void confirmDialogCanceled(String tag) {
            onCancel();
        }

        default void onConfirm() {
        }

        default void onCancel() {
        }
    }

    /**
     * This is a plain field, not an argument, so it is null in a fragment the system recreates;
     * answers then go to the activity if it implements the interface.
     */
    private ConfirmationDialogListener confirmationDialogListener;

    public static ConfirmationDialogFragment newInstance(String title, String message, boolean cancelable, Buttons buttons) {
        return newInstance(title, message, cancelable);
    }

    public void setConfirmationDialogListener(ConfirmationDialogListener listener) {
        confirmationDialogListener = listener;
    }

    /**
     * Title and message go in arguments so they outlive recreation. Whether the dialog can be
     * cancelled is set on the fragment itself.
     */
    public static ConfirmationDialogFragment newInstance(String title, String message, boolean cancelable) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        fragment.setArguments(arguments);
        fragment.setCancelable(cancelable);
        return fragment;
    }

    private ConfirmationDialogListener listener() {
        if (confirmationDialogListener != null) {
            return confirmationDialogListener;
        }
        // When there is no explicit listener and the activity does not implement the interface,
        // this returns null and the answer is dropped.
        return getActivity() instanceof ConfirmationDialogListener ? (ConfirmationDialogListener) getActivity() : null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(R.string.generic_btn_yes, (d, which) -> {
                    if (listener() != null) {
                        listener().confirmDialogYesClicked(getTag());
                    }
                })
                .setNegativeButton(R.string.generic_btn_no, (d, which) -> {
                    if (listener() != null) {
                        listener().confirmDialogNoClicked(getTag());
                    }
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener() != null) {
            listener().confirmDialogCanceled(getTag());
        }
    }
}
