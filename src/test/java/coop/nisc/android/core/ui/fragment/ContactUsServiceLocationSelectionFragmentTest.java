/*
 * Drives the contact-us location chooser inside a throwaway host activity and checks what it hands
 * back. open signs in, builds a contact option of the given type from JSON, and creates the
 * chooser with the first N accounts of the signed-in member. It stores the chooser in the static
 * Host.pane so that the activity's onCreatePane returns it during setup. The host keeps the last
 * location reported to it and whether that pick was automatic, and the tests assert on both.
 * Because pane is static, each open replaces the chooser that any host built afterwards will show.
 */
package coop.nisc.android.core.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.contactus.ContactOption;
import coop.nisc.android.core.pojo.outage.PowerOutage;
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation;
import coop.nisc.android.core.server.cache.OutagesInMemCache;
import coop.nisc.android.core.server.provider.AccountProvider;
import coop.nisc.android.core.ui.activity.BaseSinglePaneActivity;
import coop.nisc.android.core.viewmodel.ConvergedContactUsViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactUsServiceLocationSelectionFragmentTest extends AppTest {
    /**
     * The chooser reports through this callback interface, so location stays null and auto stays
     * false until a selection arrives.
     */
    public static class Host extends BaseSinglePaneActivity implements ContactUsServiceLocationSelectionFragment.AccountListContext {
        /**
         * Robolectric constructs the activity itself, so the pane is handed over through this
         * static field; open must set it before buildActivity, and it keeps its value between open
         * calls.
         */
        static Fragment pane;
        ServiceLocation location;
        boolean auto;

        @Override
        protected Fragment onCreatePane() {
            return pane;
        }

        @Override
        public List<String> getServiceTypesToDisplay() {
            return Collections.emptyList();
        }

        @Override
        public void serviceLocationSelected(Account account, ServiceLocation loc, boolean wasAutomaticallySelected) {
            location = loc;
            auto = wasAutomaticallySelected;
        }

        @Override
        public void accountListDialogCanceled() {
        }
    }

    private Host open(String type, int accounts) throws Exception {
        signIn(MEMBER, PASSWORD);
        // Gson's default lenient parsing accepts the single-quoted JSON; type is spliced in
        // unescaped, so it must not contain a quote.
        ContactOption option = new Gson().fromJson("{'title':'T','type':'" + type + "'}", ContactOption.class);
        Host.pane = ContactUsServiceLocationSelectionFragment.create(option,
                new ArrayList<>(inject(AccountProvider.class).getAccountsByEmail(MEMBER).subList(0, accounts)), new ArrayList<>());
        // setup runs create, start and resume, so the pane is attached before get returns.
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    @Test
    public void listsTheCustomersLocationsAndHandsOverTheChoice() throws Exception {
        Host host = open("contactTracking", 2);
        ListView list = host.findViewById(android.R.id.list);
        // The adapter is set only after the accounts load in the background, so the test polls for
        // it.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount()); // "Pat Member" and both locations
        // With the customer header at position 0 and the two locations at 1 and 2, position 2
        // selects the second location, whose id is 2.
        list.performItemClick(null, 2, 2);
        assertEquals(2L, host.location.getId());
        // A tap reports wasAutomaticallySelected as false.
        assertFalse(host.auto);
    }

    @Test
    public void outageOptionSkipsLocationsWithAReportedOutage() throws Exception {
        // the server's outage on 1001 is restored, so its one location is picked at once
        Host host = open("oms", 1);
        // outages load from the request on: payment extensions that come first wait for them
        ConvergedContactUsViewModel outages = new ConvergedContactUsViewModel();
        // The load runs asynchronously: the flag is already true right after the call, and the
        // next wait lets it finish before the host's choice is checked.
        outages.getCurrentOutages(new ArrayList<>(), false);
        assertTrue(outages.loadingCurrentOutages());
        waitUntil(() -> !outages.loadingCurrentOutages());
        // With one account and one eligible location, the chooser selects without any tap, which
        // is why auto must be true.
        waitUntil(() -> host.location != null);
        assertTrue(host.auto);
        // an outage kept in memory on meter M-11 leaves no location
        inject(OutagesInMemCache.class).setOutages(Collections.singletonList(
                new Gson().fromJson("{'account':'1001','meterNumbers':['M-11']}", PowerOutage.class)));
        // A second host is built after the cache change; it gets a new chooser from the replaced
        // Host.pane, and the first host's fields are untouched.
        Host none = open("oms", 1);
        // When no location qualifies, the chooser reports it through the generic message dialog
        // instead of selecting.
        waitUntil(() -> none.getSupportFragmentManager().findFragmentByTag(BaseFragment.GENERIC_MESSAGE_TAG) != null);
        assertEquals(none.getString(R.string.contact_dialog_no_outage_account), none.getSupportFragmentManager()
                .findFragmentByTag(BaseFragment.GENERIC_MESSAGE_TAG).requireArguments().getString("message"));
        // A null location shows that serviceLocationSelected was never called on this host.
        assertEquals(null, none.location);
    }
}
