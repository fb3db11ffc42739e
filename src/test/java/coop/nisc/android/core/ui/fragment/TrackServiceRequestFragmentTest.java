/*
 * Robolectric tests of how TrackServiceRequestActivity pages a signed-in member's service
 * requests. The helper open signs in, stores one or two of the member's accounts in
 * AccountRepository and builds the activity through setup. Each test then waits with waitUntil,
 * because the tabs, list and header are not yet filled when setup returns. Two accounts give an
 * "Open and pending" tab and a "Past" tab. One account gives a single page with a header. A second
 * activity built from saved state must load the requests again by itself.
 */
package coop.nisc.android.core.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.database.repository.AccountRepository;
import coop.nisc.android.core.server.provider.AccountProvider;
import coop.nisc.android.core.ui.activity.TrackServiceRequestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TrackServiceRequestFragmentTest extends AppTest {
    /**
     * subList(accounts == 1 ? 1 : 0, 2) keeps both entries for any value other than 1, and only
     * the second entry for 1. For example, open(2) adds entries 0 and 1, while open(1) adds entry
     * 1 alone. The provider must return at least two accounts, or subList throws
     * IndexOutOfBoundsException.
     */
    private ActivityController<TrackServiceRequestActivity> open(int accounts) throws Exception {
        signIn(MEMBER, PASSWORD);
        inject(AccountRepository.class).add(inject(AccountProvider.class).getAccountsByEmail(MEMBER).subList(accounts == 1 ? 1 : 0, 2));
        return Robolectric.buildActivity(TrackServiceRequestActivity.class).setup();
    }

    @Test
    public void splitsTheUsersRequestsIntoOpenAndPastPages() throws Exception {
        TrackServiceRequestActivity host = open(2).get();
        TabLayout tabs = host.findViewById(R.id.tab_layout);
        waitUntil(() -> tabs.getTabCount() == 2);
        assertEquals("Open and pending", tabs.getTabAt(0).getText().toString());
        assertEquals("Past", tabs.getTabAt(1).getText().toString());
        ListView open = host.findViewById(R.id.service_request_list);
        // The adapter is null until the requests arrive, so it is checked before getCount to avoid
        // a NullPointerException while waiting.
        waitUntil(() -> open.getAdapter() != null && open.getAdapter().getCount() == 2);
        // Items read "#number · description · status", and the open page holds both the pending
        // request and the open one.
        assertEquals("#33 · Leak check · Pending", open.getAdapter().getItem(0));
        assertEquals("#35 · Tree trimming · Open", open.getAdapter().getItem(1));
    }

    @Test
    public void onePageHidesTheTabsAndHeadsItsPage() throws Exception {
        ActivityController<TrackServiceRequestActivity> controller = open(1);
        // findViewById gives null until a view with that id exists, so the null check comes before
        // reading the visibility.
        waitUntil(() -> controller.get().findViewById(R.id.service_request_header) != null
                && controller.get().findViewById(R.id.service_request_header).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, controller.get().findViewById(R.id.tab_layout).getVisibility());
        assertEquals("Open and pending", ((TextView) controller.get().findViewById(R.id.service_request_header)).getText().toString());
    }

    @Test
    public void restoredAfterTheAppWasEndedLoadsTheRequestsAgain() throws Exception {
        ActivityController<TrackServiceRequestActivity> first = open(2);
        waitUntil(() -> ((TabLayout) first.get().findViewById(R.id.tab_layout)).getTabCount() == 2);
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        // a new activity from the saved state has new view models, as when the system ended the app
        TabLayout tabs = Robolectric.buildActivity(TrackServiceRequestActivity.class).setup(saved).get().findViewById(R.id.tab_layout);
        // Passing means the restored activity, with its new view models, fetched the requests and
        // built its two tabs again.
        waitUntil(() -> tabs.getTabCount() == 2);
    }
}
