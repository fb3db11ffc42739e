/*
 * Checks that a service-request list page created as the past page shows only past requests and
 * keeps a header that was requested before it was attached. The page comes from newInstance(true),
 * showHeader is called before the host exists, and the host returns the page from onCreatePane.
 * Data reaches the page through the activity-scoped TrackServiceRequestViewModel, which the test
 * fills after setup; idling the main looper runs the work those updates post. A recreate then
 * confirms that both the header and the list contents survive.
 */
package coop.nisc.android.core.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.contactus.ServiceRequest;
import coop.nisc.android.core.ui.activity.BaseSinglePaneActivity;
import coop.nisc.android.core.viewmodel.TrackServiceRequestViewModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ServiceRequestListFragmentTest extends AppTest {
    public static class Host extends BaseSinglePaneActivity {
        /**
         * Static because Robolectric constructs the host; it must be set before buildActivity.
         */
        static Fragment pane;

        @Override
        protected Fragment onCreatePane() {
            return pane;
        }
    }

    private static ServiceRequest request(String json) {
        // Gson's lenient default parsing accepts the single-quoted JSON used below.
        return new Gson().fromJson(json, ServiceRequest.class);
    }

    @Test
    public void pastPageListsThePastRequestsWithTheHeaderAskedForBeforeAttach() {
        ServiceRequestListFragment page = (ServiceRequestListFragment) ServiceRequestListFragment.Companion.newInstance(true);
        // Called while the page has no view yet, so the request has to be kept until the view
        // exists.
        page.showHeader();
        Host.pane = page;
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        // Using the activity as owner returns the instance scoped to this activity rather than a
        // new, unconnected one.
        TrackServiceRequestViewModel requests = new ViewModelProvider(controller.get()).get(TrackServiceRequestViewModel.class);
        requests.setPastServiceRequests(new ArrayList<>(Arrays.asList(request("{'soNbr':12,'soTypeDesc':'Meter test','soStatCd':'Completed'}"))));
        // A current request, #15, that must not appear on the past page.
        requests.setCurrentServiceRequests(new ArrayList<>(Arrays.asList(request("{'soNbr':15,'soTypeDesc':'New service','soStatCd':'Open'}"))));
        // Runs the pending main-thread work so the list reflects both setters before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = controller.get().findViewById(R.id.service_request_list);
        // Rows read as "#soNbr · soTypeDesc · soStatCd", traced here as #12, Meter test,
        // Completed.
        assertEquals("#12 · Meter test · Completed", list.getAdapter().getItem(0));
        // A count of 1 proves the current request was left out.
        assertEquals(1, list.getAdapter().getCount());
        TextView header = controller.get().findViewById(R.id.service_request_header);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Past", header.getText().toString());

        // The header and the single row must both come back on the recreated activity.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.service_request_header).getVisibility());
        assertEquals(1, ((ListView) controller.get().findViewById(R.id.service_request_list)).getAdapter().getCount());
    }
}
