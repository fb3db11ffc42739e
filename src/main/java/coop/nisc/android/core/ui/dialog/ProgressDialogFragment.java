/*
 * Shows an AlertDialog with a title, a message and an indeterminate ProgressBar as its view. When
 * asked to at creation, it sends the back key to the host activity's onBackPressed instead of
 * handling it in the dialog.
 */
package coop.nisc.android.core.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** A spinner with a message while work runs; it may let the back key through to the host. */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * Same as the four-argument form with processBackKey false, so back is handled by the dialog's
     * usual cancel rules.
     */
    public static ProgressDialogFragment newInstance(String title, String message, boolean cancelable) {
        return newInstance(title, message, cancelable, false);
    }

    public static ProgressDialogFragment newInstance(String title, String message, boolean cancelable, boolean processBackKey) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        arguments.putBoolean("processBackKey", processBackKey);
        fragment.setArguments(arguments);
        fragment.setCancelable(cancelable);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setMessage(requireArguments().getString("message"))
                .setView(new ProgressBar(requireContext()))
                .create();
        // Without this flag, no key listener is set, and back cancels the dialog only if it is
        // cancelable.
        if (requireArguments().getBoolean("processBackKey")) {
            dialog.setOnKeyListener((d, keyCode, event) -> {
                // Only ACTION_UP is acted on, so one press calls onBackPressed once even though
                // both down and up events arrive.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && getActivity() != null) {
                    getActivity().onBackPressed();
                    // Returning true consumes the key, so the dialog does not also cancel itself.
                    return true;
                }
                return false;
            });
        }
        return dialog;
    }
}
