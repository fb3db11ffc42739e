package coop.nisc.android.core.ui.dialog;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Bus;

import coop.nisc.android.core.dependencyinjection.Scopes;
import coop.nisc.android.core.dependencyinjection.provider.Injector;

import javax.inject.Inject;

import toothpick.Toothpick;

/**
 * The base of the app's dialog fragments: injected from the root scope in onCreate (so subclass
 * injectors run too) and on the bus while resumed.
 */
public class BaseDialogFragment extends DialogFragment {
    @Inject
    Bus bus;
    @Inject
    Injector injector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toothpick.inject(this, Toothpick.openScope(Scopes.ROOT));
    }

    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    /** Dismisses the dialog fragment shown under the tag, if there is one. */
    public void dismissDialogFragment(String tag) {
        Fragment fragment = getParentFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
