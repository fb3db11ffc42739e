/*
 * Verifies that the communications-issue tracking screen picks its layout from the tickets it
 * loads. With only past issues it hides the pager and shows a single list titled "Past". Once a
 * pending ticket exists it shows a two-tab pager whose first page lists the pending issues. card
 * renders the first adapter item into a fresh view holder and reads one field from it, so the
 * checks do not depend on on-screen layout.
 */
package coop.nisc.android.core.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.databinding.PowerOutageObjectBinding;
import coop.nisc.android.core.pojo.trouble.TmsTroubleTicketRequest;
import coop.nisc.android.core.server.provider.TroubleTicketProvider;
import coop.nisc.android.core.ui.activity.TrackCommunicationsIssuesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TmsTrackCommunicationsIssuesFragmentTest extends AppTest {

    /**
     * Only position 0 and view type 0 are rendered; an id of 0 returns the card's comment
     * indicator message, and any other id names a sub-view whose issue_item_value text is
     * returned.
     */
    private static String card(RecyclerView list, int id) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        PowerOutageObjectBinding card = PowerOutageObjectBinding.bind(holder.itemView);
        return id == 0 ? card.commentIndicatorMessage.getText().toString()
                : ((TextView) holder.itemView.findViewById(id).findViewById(R.id.issue_item_value)).getText().toString();
    }

    @Test
    public void onlyPastIssuesShowOneTitledList() throws Exception {
        signIn(MEMBER, PASSWORD);
        TrackCommunicationsIssuesActivity host = Robolectric.buildActivity(TrackCommunicationsIssuesActivity.class).setup().get();
        RecyclerView list = host.findViewById(R.id.communication_issue_list);
        waitUntil(() -> list.getAdapter() != null);
        // With no pending issues the pager stays hidden.
        assertEquals(View.GONE, host.findViewById(R.id.view_pager).getVisibility());
        assertEquals("Past", ((TextView) host.findViewById(R.id.list_title)).getText().toString());
        // One past issue, reference 4001, which the next lines read field by field.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("4001", card(list, R.id.reference_number));
        assertEquals("2026-11-03", card(list, R.id.restore_date));
        assertEquals("Internet down · Resolved · Replaced the line card.", card(list, 0));
    }

    @Test
    public void pendingAndPastIssuesGetAPagerWithTwoPages() throws Exception {
        signIn(MEMBER, PASSWORD);
        // Creates a ticket for account 1002, location 2, before the activity starts, so its load
        // sees a pending issue.
        inject(TroubleTicketProvider.class).createTmsTicket(new TmsTroubleTicketRequest(1002L, 2L, "No dial tone", "Pat"));
        TrackCommunicationsIssuesActivity host = Robolectric.buildActivity(TrackCommunicationsIssuesActivity.class).setup().get();
        TabLayout tabs = host.findViewById(R.id.tab_layout);
        // Waits for both tabs and for the first page, which the pager adds to the pane's child
        // fragment manager under the tag "f0".
        waitUntil(() -> tabs.getTabCount() == 2 && host.getSupportFragmentManager().findFragmentByTag("fragment")
                .getChildFragmentManager().findFragmentByTag("f0") != null);
        assertEquals("Pending", tabs.getTabAt(0).getText().toString());
        // The single list is hidden once the pager is in use.
        assertEquals(View.GONE, host.findViewById(R.id.communication_issue_list).getVisibility());
        TmsPendingCommunicationIssuesFragment pending = (TmsPendingCommunicationIssuesFragment) host.getSupportFragmentManager()
                .findFragmentByTag("fragment").getChildFragmentManager().findFragmentByTag("f0");
        RecyclerView page = pending.requireView().findViewById(R.id.recycler_view);
        // The page fills its own adapter after it is created, so it is waited for separately.
        waitUntil(() -> page.getAdapter() != null);
        assertEquals("12 Main St", card(page, R.id.service_address));
        assertEquals("No dial tone · Pending", card(page, 0));
    }
}
