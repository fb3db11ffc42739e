/*
 * Checks the round-up account picker, which shows each account's round-up enrolment or
 * eligibility, keeps the rows readable during a refresh, and returns a choice only for an account
 * that may be picked. Accounts come from the repository, eligibility from one class code, and
 * settings name a single provider priority. Rows are read through the adapter, so the test does
 * not depend on which rows are laid out.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import coop.nisc.android.core.R;
import coop.nisc.android.core.database.repository.AccountRepository;
import coop.nisc.android.core.pojo.bill.ClassCode;
import coop.nisc.android.core.pojo.bill.ProviderPriorityEntry;
import coop.nisc.android.core.pojo.bill.RoundUpSettings;
import coop.nisc.android.core.pojo.roundUp.RoundUp;
import coop.nisc.android.core.pojo.roundUp.RoundUpStatus;
import coop.nisc.android.core.ui.fragment.RoundUpAccountListFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RoundUpAccountListActivityTest extends SettingsScreens {
    /**
     * Renders the row at position anew through the adapter, with no view to recycle, and returns
     * its account detail text.
     */
    private static String detail(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.account_detail)).getText().toString();
    }

    @Test
    public void showsEnrolmentAndPicksOnlyEnrolledOrEligibleAccounts() throws Exception {
        signInWithAccounts();
        // Account 1003 with class code R1 is the only one marked eligible.
        ArrayList<ClassCode> eligible = new ArrayList<>(List.of(new ClassCode(1003, "R1")));
        RoundUpAccountListActivity activity = launch(RoundUpAccountListActivity.class, new Intent(context, RoundUpAccountListActivity.class)
                .putParcelableArrayListExtra("coop.nisc.android.core.AccountList", inject(AccountRepository.class).getAccounts(null))
                .putParcelableArrayListExtra("eligibleAccounts", eligible)
                .putExtra("roundUpSettings", (android.os.Parcelable) new RoundUpSettings(null, List.of(new ProviderPriorityEntry("coop1", 1)), false)));
        ListView list = activity.findViewById(android.R.id.list);
        // The list has five rows in all.
        waitUntil(() -> list.getChildCount() == 5);
        // An account enrolled in round-up shows its monthly amount.
        assertEquals("Rounds up each month and adds $2.00.", detail(list, 1));
        assertEquals("Not eligible", detail(list, 2)); // its round-up is inactive
        assertEquals("Eligible to round up", detail(list, 4));

        ((RoundUpAccountListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_container)).refresh();
        // the rows keep their text while the fresh statuses load behind the loading dialog
        waitUntil(() -> list.getChildCount() == 5 && detail(list, 1).startsWith("Rounds up")
                && activity.getSupportFragmentManager().findFragmentByTag(BaseActivity.LOADING_TAG) == null);
        // Tapping the row that is not eligible returns nothing and keeps the screen open.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertFalse(activity.isFinishing());
        // Tapping the enrolled row returns at once, and the activity finishes.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(RoundUpStatus.ACTIVE, ((RoundUp) result.getSerializableExtra("roundUp")).getStatus());
        // The default is true, so reading false shows the extra was set to false for this enrolled
        // account.
        assertFalse(result.getBooleanExtra("isEligible", true));
        assertTrue(activity.isFinishing());
    }
}
