/*
 * Builds a titled AlertDialog from arguments set by the nested Builder and, when the dialog is
 * dismissed, notifies the host activity and can finish it. The Builder collects the title, the
 * message and the finish flag into one Bundle and applies the cancelable choice to the fragment.
 * Because of this, onCreateDialog and onDismiss read everything they need from the arguments.
 */
package coop.nisc.android.core.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A message with an OK button. When it is dismissed the host hears of it through
 * MessageDialogListener, with the dialog's tag, and is finished if the message says so.
 */
public class MessageDialogFragment extends DialogFragment {
    public static final String TAG = "MessageDialogFragment";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String FINISH = "finishActivityOnDismiss";

    public interface MessageDialogListener {
        void messageDialogDismissed(String tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(TITLE))
                .setMessage(requireArguments().getString(MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // A host that does not implement the listener is skipped rather than causing a failure.
        if (getActivity() instanceof MessageDialogListener) {
            ((MessageDialogListener) getActivity()).messageDialogDismissed(getTag());
        }
        // The flag reads as false when the Builder never set it; the null check covers a dialog
        // that is no longer attached to an activity.
        if (requireArguments().getBoolean(FINISH) && getActivity() != null) {
            getActivity().finish();
        }
    }

    public static class Builder {
        private final Bundle arguments = new Bundle();
        /**
         * The cancelable choice is applied to the fragment in build rather than stored in the
         * arguments.
         */
        private boolean cancelable = true;

        public Builder(String title, String message) {
            arguments.putString(TITLE, title);
            arguments.putString(MESSAGE, message);
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder finishActivityOnDismiss(boolean finish) {
            arguments.putBoolean(FINISH, finish);
            return this;
        }

        public MessageDialogFragment build() {
            MessageDialogFragment fragment = new MessageDialogFragment();
            fragment.setArguments(arguments);
            fragment.setCancelable(cancelable);
            return fragment;
        }
    }
}
