package coop.nisc.android.core.ui.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/** The base of the app's dialogs. */
public abstract class BaseDialogFragment extends DialogFragment {

    /** Dismisses the dialog shown under the tag, if there is one. */
    protected void dismissDialogFragment(String tag) {
        Fragment dialog = getParentFragmentManager().findFragmentByTag(tag);
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }
}
