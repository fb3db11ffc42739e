/*
 * Checks the base activity and fragment classes through small subclasses declared here: a
 * single-pane activity that hosts a probe fragment, and a navigation activity that supplies a
 * plain NavHostFragment. The tests cover how pane arguments merge with intent extras, the services
 * the base fragment gets from its host, the rule that the host must implement the loading
 * listener, and that recreation reuses the navigation host instead of adding a second one.
 */
package coop.nisc.android.core.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.ui.activity.BaseNavigationActivity;
import coop.nisc.android.core.ui.activity.BaseSinglePaneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BaseScreensTest extends AppTest {
    /**
     * An empty subclass, so that BaseFragment can be instantiated and its injected fields
     * inspected.
     */
    public static class ProbeFragment extends BaseFragment {
    }

    public static class PaneActivity extends BaseSinglePaneActivity {
        /**
         * Of these arguments, "who" is expected to be overridden by the intent extra of the same
         * name, while "kept" stays.
         */
        @Override
        protected Fragment onCreatePane() {
            Fragment fragment = new ProbeFragment();
            Bundle arguments = new Bundle();
            arguments.putString("who", "pane");
            arguments.putString("kept", "yes");
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    public static class NavActivity extends BaseNavigationActivity {
        @Override
        public NavHostFragment onCreateNavHostFragment() {
            return new NavHostFragment();
        }

        /**
         * The navigation host is looked up as the fragment manager's primary navigation fragment.
         */
        NavHostFragment host() {
            return (NavHostFragment) getSupportFragmentManager().getPrimaryNavigationFragment();
        }
    }

    @Test
    public void singlePaneHostsItsFragmentWithTheIntentExtras() {
        PaneActivity activity = Robolectric.buildActivity(PaneActivity.class,
                new Intent().putExtra("who", "intent")).setup().get();
        // Runs pending main-looper work so that the pane's fragment transaction has completed
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // The single-pane base adds its fragment under the tag "fragment".
        ProbeFragment fragment = (ProbeFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        assertEquals("intent", fragment.requireArguments().getString("who"));
        assertEquals("yes", fragment.requireArguments().getString("kept"));
        // base fragment services: injection, repository, dialogs through the host
        assertNotNull(fragment.bus);
        assertNotNull(fragment.accountRepository);
        // The dialog is shown through the host activity and only exists once the looper has been
        // idled.
        fragment.showMessageView("Title", "Body", false, "probe");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("probe") instanceof MessageDialogFragment);
        // The fragment must hand out its activity's pause handler, the very same instance.
        assertSame(activity.getContextPauseHandler(), fragment.getPauseHandler());
    }

    @Test
    public void fragmentNeedsALoadingListenerHost() {
        FragmentActivity plain = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try {
            // A plain FragmentActivity does not implement the loading listener, so attaching the
            // fragment must throw; fail() catches the case where nothing is thrown.
            plain.getSupportFragmentManager().beginTransaction().add(new ProbeFragment(), "p").commitNow();
            fail();
        } catch (ClassCastException e) {
            assertEquals("activity must implement the LoadingListener", e.getMessage());
        }
    }

    @Test
    public void navigationHostIsReusedAfterRecreation() {
        ActivityController<NavActivity> controller = Robolectric.buildActivity(NavActivity.class).setup();
        NavHostFragment first = controller.get().host();
        assertNotNull(first.getNavController());
        // After recreation exactly one fragment must be registered, so the restored host is reused
        // rather than joined by a new one.
        controller.recreate();
        assertNotNull(controller.get().host());
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
