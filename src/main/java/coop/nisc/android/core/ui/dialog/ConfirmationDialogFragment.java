package coop.nisc.android.core.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** A yes/no question; the host hears the answer, with the dialog's tag, through ConfirmationDialogListener. */
public class ConfirmationDialogFragment extends DialogFragment {

    public interface ConfirmationDialogListener {
        void confirmDialogYesClicked(String tag);

        void confirmDialogNoClicked(String tag);

        void confirmDialogCanceled(String tag);
    }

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
        return getActivity() instanceof ConfirmationDialogListener ? (ConfirmationDialogListener) getActivity() : null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(android.R.string.yes, (d, which) -> {
                    if (listener() != null) {
                        listener().confirmDialogYesClicked(getTag());
                    }
                })
                .setNegativeButton(android.R.string.no, (d, which) -> {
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
