/*
 * Exercises the budget alert screens: listing the stored alerts, deleting one with and without
 * success, passing eligible accounts to the creation screen, and creating a new alert. open signs
 * in, launches the list screen with the given notification bundle, waits for the recycler's
 * adapter, and then measures and lays the recycler out by hand so that view holders exist for
 * position lookups. stored reads the subscriptions back from the settings provider, so each test
 * can check what was persisted and not only what the screen shows.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.messenger.notification.EventSubscription;
import coop.nisc.android.core.server.provider.SettingsProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class BudgetAlertTest extends SettingsScreens {

    /**
     * Signs in first because the list loads the subscriptions of the signed-in user; it returns
     * only once an adapter is attached.
     */
    private ManageNotificationsActivity open(Bundle info) throws Exception {
        signInWithAccounts();
        ManageNotificationsActivity activity = launch(ManageNotificationsActivity.class,
                new Intent(context, ManageNotificationsActivity.class).putExtra("notificationInfo", info));
        waitUntil(() -> list(activity) != null && list(activity).getAdapter() != null);
        // Without an explicit measure and layout the RecyclerView binds no children, and
        // findViewHolderForAdapterPosition would return null.
        list(activity).measure(0, 0);
        list(activity).layout(0, 0, 480, 800);
        return activity;
    }

    private static RecyclerView list(ManageNotificationsActivity activity) {
        return activity.findViewById(R.id.budget_alert_subscription_recycler);
    }

    private static List<EventSubscription> stored() throws Exception {
        return inject(SettingsProvider.class).getMessengerData().getComplexEventSubscriptions();
    }

    /**
     * Clicks delete, waits for the confirmation dialog fragment to be added, then answers it with
     * the inherited yes helper.
     */
    private static void confirmDelete(ManageNotificationsActivity activity) throws Exception {
        activity.findViewById(R.id.budget_alert_delete).performClick();
        waitUntil(() -> dialog(activity, "ConfirmationDialogFragment") != null);
        yes(dialog(activity, "ConfirmationDialogFragment").getDialog());
    }

    @Test
    public void showsTheCompleteAlertsAndDeletesOneOnConfirmation() throws Exception {
        ManageNotificationsActivity activity = open(new Bundle());
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount()); // the alert without a budget is left out; then the add row
        TextView row = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.budget_alert_description);
        // The description puts the account number and address on the first line, then the
        // industry, amount and recipient on the second.
        assertEquals("Account 1001 12 Main St\nElectric budget of $150, sent to settings@example.com", row.getText().toString());

        confirmDelete(activity);
        // Deletion completes asynchronously, so the test waits until only the add row is left
        // before checking storage.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // One stored subscription remains. Two were stored before the delete, so the one left is
        // the alert without a budget, which the list hides.
        assertEquals(1, stored().size());
    }

    @Test
    public void aFailedDeleteKeepsTheAlertAndSaysSo() throws Exception {
        ManageNotificationsActivity activity = open(new Bundle());
        // The screen still holds its earlier copy, so the delete it sends next targets a
        // subscription that no longer exists.
        inject(SettingsProvider.class).deleteSubscription(stored().get(0)); // gone from the server meanwhile
        confirmDelete(activity);
        // The failure is shown as a message dialog, and both rows stay because nothing was removed
        // from the list.
        waitUntil(() -> dialog(activity, "MessageDialogFragment") != null);
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void addOffersTheEligibleAccountsOfTheAvailableTypes() throws Exception {
        Bundle info = new Bundle();
        // Limits the offered account types to the single type code given here.
        info.putStringArrayList("availableAccountTypes", new ArrayList<>(List.of("E")));
        ManageNotificationsActivity activity = open(info);
        activity.findViewById(R.id.budget_alert_add).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertOpens(BudgetAlertCreationActivity.class, started.intent);
        // The test pins the request code used when the creation screen is started for a result.
        assertEquals(147, started.requestCode);
        // 1002 is a water account, 1003 is not eligible for insights
        assertArrayEquals(new long[] {1001}, started.intent.getLongArrayExtra(BudgetAlertCreationActivity.ACCOUNTS_EXTRA));
        // The notification bundle is forwarded to the creation screen along with the accounts.
        assertNotNull(started.intent.getBundleExtra("notificationInfo"));
    }

    @Test
    public void createsAnAlertForTheChosenIndustryAndAccount() throws Exception {
        signInWithAccounts();
        Bundle info = new Bundle();
        info.putString("categoryId", "BUDGET_ALERT");
        // The creation screen is built directly here, with the candidate account numbers passed as
        // an extra instead of coming from the list screen.
        BudgetAlertCreationActivity activity = Robolectric.buildActivity(BudgetAlertCreationActivity.class,
                new Intent(context, BudgetAlertCreationActivity.class).putExtra("notificationInfo", info)
                        .putExtra(BudgetAlertCreationActivity.ACCOUNTS_EXTRA, new long[] {1001, 1003})).setup().get();
        RadioGroup industries = activity.findViewById(R.id.budget_alert_industries);
        waitUntil(() -> industries.getChildCount() == 1); // 1001 is eligible for electric only, 1003 for none
        // Choosing the industry fills in the account checkboxes for that industry, so the next
        // wait is for that list.
        industries.getChildAt(0).performClick();
        LinearLayout accounts = activity.findViewById(R.id.budget_alert_accounts);
        waitUntil(() -> accounts.getChildCount() == 1);
        ((CheckBox) accounts.getChildAt(0)).setChecked(true);
        // Once an industry and an account are chosen, continue is enabled.
        assertTrue(activity.findViewById(R.id.continue_button).isEnabled());
        activity.findViewById(R.id.continue_button).performClick();

        // The contacts step is created after continue; one contact row is expected before saving.
        waitUntil(() -> activity.findViewById(R.id.contacts_container) != null
                && ((LinearLayout) activity.findViewById(R.id.contacts_container)).getChildCount() == 1);
        activity.findViewById(R.id.save_button).performClick(); // no amount yet: refused
        waitUntil(() -> dialog(activity, "genericMessageTag") != null);
        // Still two stored subscriptions: the refused save wrote nothing.
        assertEquals(2, stored().size());

        ((EditText) activity.findViewById(R.id.budget_alert_amount)).setText("80");
        activity.findViewById(R.id.save_button).performClick();
        waitUntil(() -> dialog(activity, "EditBudgetSettingsFragment") != null);
        // The new alert is appended after the two existing ones, hence index 2.
        EventSubscription added = stored().get(2);
        assertEquals("settings@example.com", added.getTransport().getAddress());
        // The parameters are copied into a TreeMap so the keys print in sorted order, independent
        // of the map's own iteration order.
        assertEquals("{ACCOUNT_NBR=[1001], BUDGET_COST=[80], FUEL_TYPE=[ELECTRIC]}", new TreeMap<>(added.getParameters()).toString());
        dialog(activity, "EditBudgetSettingsFragment").dismiss();
        // Dismissing the success dialog finishes the activity, and the test waits for that.
        waitUntil(activity::isFinishing);
        // The finished screen reports result code 1005 to its caller.
        assertEquals(1005, shadowOf(activity).getResultCode());
    }
}
