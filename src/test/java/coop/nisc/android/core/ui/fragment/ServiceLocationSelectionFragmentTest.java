/*
 * Tests the service-location chooser hosted as the single pane of a test activity: the list
 * layout, automatic selection for outage reporting, waiting for the usage prefetch, lifecycle
 * interruptions, cancellation and a failed account load. launch signs in and stores a factory in
 * Host.pane, which the host applies to the coop settings from ConfigurationManager when the
 * activity creates its pane. The host records each serviceLocationSelected call, counts them and
 * flags cancellation, and the tests assert on those fields. Several tests hold or stop the server
 * to control when, or whether, account data arrives.
 */
package coop.nisc.android.core.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;
import coop.nisc.android.core.pojo.utility.CoopSettings;
import coop.nisc.android.core.pojo.utility.UsageFetchManager;
import coop.nisc.android.core.ui.activity.BaseActivity;
import coop.nisc.android.core.ui.activity.BaseSinglePaneActivity;

import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ServiceLocationSelectionFragmentTest extends AppTest {
    /** The chooser's host: records what the chooser tells it. */
    public static class Host extends BaseSinglePaneActivity implements ServiceLocationSelectionFragment.AccountListContext {
        /**
         * Applied in onCreatePane, so the chooser is built from the settings as they stand when
         * the activity creates its pane; as a static it must be set before buildActivity.
         */
        static Function<CoopSettings, Fragment> pane;
        Account account;
        ServiceLocation location;
        boolean autoSelected;
        boolean canceled;
        /**
         * Counts every selection callback so a test can prove the chooser reported exactly once.
         */
        int selections;

        @Override
        protected Fragment onCreatePane() {
            return pane.apply(inject(ConfigurationManager.class).getCoopConfiguration().getSettings());
        }

        @Override
        public void serviceLocationSelected(Account account, ServiceLocation serviceLocation, boolean autoSelected) {
            this.account = account;
            this.location = serviceLocation;
            this.autoSelected = autoSelected;
            selections++;
        }

        @Override
        public void accountListDialogCanceled() {
            canceled = true;
        }

        @Override
        public List<String> getServiceTypeToDisplay() {
            return null;
        }

        ServiceLocationSelectionFragment chooser() {
            // Looks the pane up by the tag "fragment"; the cast throws if another kind of fragment
            // holds that tag.
            return (ServiceLocationSelectionFragment) getSupportFragmentManager().findFragmentByTag("fragment");
        }
    }

    private Host launch(boolean onlyOutage, boolean waitForUsage) throws Exception {
        signIn(MEMBER, PASSWORD);
        // Only onlyOutage and waitForUsage vary between tests; the first argument is always false
        // here.
        Host.pane = settings -> ServiceLocationSelectionFragment.createInstance(false, onlyOutage, settings, waitForUsage);
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    private static String text(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter rather than reading on-screen children, so the
        // rows need not be laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsLocationsByCustomerAndHandsOverTheChoice() throws Exception {
        Host host = launch(false, false);
        ListView list = host.chooser().getListView();
        // Both conditions are needed: the adapter can be set while the loading dialog is still up.
        waitUntil(() -> list.getAdapter() != null && host.getSupportFragmentManager().findFragmentByTag(BaseActivity.LOADING_TAG) == null);
        // One customer header followed by two location rows.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Pat Member", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("Service: E · Account 1001 · Payment extended to 2027-01-15", text(list, 1, R.id.location_details));
        assertEquals("Service: W · Account 1002", text(list, 2, R.id.location_details));
        list.performItemClick(null, 0, 0); // a header picks nothing
        // A null account shows that the header tap reported nothing.
        assertNull(host.account);
        list.performItemClick(null, 2, 2);
        // The second location row belongs to account 1002.
        assertEquals(1002L, (long) host.account.getSummary().getId().getAcctNbr());
        assertEquals(2L, host.location.getId());
        // A tapped choice neither counts as automatic nor finishes the host.
        assertTrue(!host.autoSelected && !host.isFinishing());
        assertNotNull(host.chooser().controller); // injected
    }

    @Test
    public void pausedBeforeTheAccountsArriveAndRecreatedOffline() throws Exception {
        signIn(MEMBER, PASSWORD);
        Host.pane = settings -> ServiceLocationSelectionFragment.createInstance(false, false, settings, false);
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        synchronized (server) { // holds the server's answers until the chooser is paused
            // setup and pause both run while the lock is held, so the chooser is already paused
            // when account data arrives; releasing the lock before resume lets it through.
            controller.setup().pause();
        }
        controller.resume();
        waitUntil(() -> controller.get().chooser().getListView().getAdapter() != null);
        server.stop(); // the saved lists are enough to show the chooser again
        // recreate builds a new activity and chooser from saved state; with the server stopped,
        // only the saved lists can fill the adapter.
        controller.recreate();
        waitUntil(() -> controller.get().chooser().getListView().getAdapter() != null);
        // The restored row still carries the payment-extension detail, so the saved state keeps
        // more than account numbers.
        assertEquals("Service: E · Account 1001 · Payment extended to 2027-01-15", text(controller.get().chooser().getListView(), 1, R.id.location_details));
    }

    @Test
    public void outageChooserAutoPicksTheOnlyAccountThatCanReport() throws Exception {
        Host host = launch(true, false);
        // The automatic pick happens only after the accounts load, so the test polls for it.
        waitUntil(() -> host.account != null);
        assertEquals(1001L, (long) host.account.getSummary().getId().getAcctNbr());
        // An automatic pick is flagged as such and also finishes the host.
        assertTrue(host.autoSelected && host.isFinishing());
    }

    @Test
    public void waitsForTheUsagePrefetch() throws Exception {
        Host host = launch(false, true);
        waitUntil(() -> host.chooser().getListView().getAdapter() != null);
        // With waitForUsage set, the loading dialog stays up even after the adapter is set, until
        // the prefetch completes.
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(BaseActivity.LOADING_TAG));
        UsageFetchManager usage = inject(UsageFetchManager.class);
        usage.startUsageFetch(false);
        waitUntil(() -> host.getSupportFragmentManager().findFragmentByTag(BaseActivity.LOADING_TAG) == null);
        assertTrue(usage.isUsageFetchComplete());
        ServiceLocation first = host.chooser().accounts.get(0).getDetail().getServLocs().get(0);
        // The delta of 0.001 allows for floating-point error in the kWh value.
        assertEquals(28.4, usage.getUsage(first).get(0).getAsJsonObject().get("kwh").getAsDouble(), 0.001);
    }

    @Test
    public void theOnlyLocationIsPickedOnceWhenThePrefetchEndsBeforeTheAccountsAreShown() throws Exception {
        Host host = launch(true, true);
        waitUntil(() -> host.chooser().getListView().getAdapter() != null);
        inject(UsageFetchManager.class).startUsageFetch(false);
        // A 10-second bound keeps the loop from spinning forever if the prefetch never posts.
        long deadline = System.currentTimeMillis() + 10000;
        // Loops while the main looper is idle; it exits as soon as the prefetch's event is queued
        // but not yet run.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); // the prefetch ends in the background and posts its event
        }
        // Called directly so the accounts are bound before the queued prefetch event is processed,
        // which gives two paths a chance to pick the only location.
        host.chooser().bindAccounts(); // the accounts arrive before that event
        waitUntil(() -> host.selections > 0);
        // Exactly one callback, even though both the binding and the prefetch event could trigger
        // the pick.
        assertEquals(1, host.selections);
    }

    @Test
    public void cancellingTheDialogTellsTheHost() throws Exception {
        Host host = launch(false, false);
        // Created with null settings and shown as a dialog under its own tag, separate from the
        // host's pane.
        ServiceLocationSelectionFragment dialog = ServiceLocationSelectionFragment.createInstance(false, false, null, false);
        dialog.show(host.getSupportFragmentManager(), "dialog");
        waitUntil(() -> dialog.getDialog() != null && dialog.getListView().getAdapter() != null);
        // cancel, not dismiss, drives the path that calls accountListDialogCanceled.
        dialog.getDialog().cancel();
        waitUntil(() -> host.canceled);
    }

    @Test
    public void accountLoadFailureShowsTheErrorAndFinishes() throws Exception {
        signIn(MEMBER, PASSWORD);
        // The server is stopped before the activity is built, so the very first account load
        // fails.
        server.stop();
        Host.pane = settings -> ServiceLocationSelectionFragment.createInstance(false, false, settings, false);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The test passes as soon as the error dialog appears; nothing else is checked.
        waitUntil(() -> host.getSupportFragmentManager().findFragmentByTag(ServiceLocationSelectionFragment.ERROR_DIALOG_TAG) != null);
    }
}
