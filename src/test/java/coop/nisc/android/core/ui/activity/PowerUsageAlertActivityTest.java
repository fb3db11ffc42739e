/*
 * Tests the power usage alert flow end to end. From Manage notifications the user picks an
 * account, enters thresholds, chooses a contact and saves. The test follows each step by taking
 * the intent an activity starts and building the next activity from it. The saved subscription is
 * read back from the server's messenger data and must appear on a fresh Manage notifications
 * screen. The second test makes the first save fail by stopping the server, restarts it on the
 * same port, saves again, and expects exactly one subscription carrying one account number.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.accounts.AccountRetrievalModel;
import coop.nisc.android.core.pojo.messenger.notification.EventSubscription;
import coop.nisc.android.core.server.provider.AccountProvider;
import coop.nisc.android.core.server.provider.CoopConfigurationProvider;
import coop.nisc.android.core.server.provider.SettingsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PowerUsageAlertActivityTest extends AppTest {

    @Test
    public void manageNotificationsAddsAnAlertThroughThresholdsAndContacts() throws Exception {
        signIn(MEMBER, PASSWORD);
        // The accounts are loaded through the retrieval model before Manage notifications is
        // built.
        inject(AccountRetrievalModel.class).getAccounts(true, false, false, null);
        ManageNotificationsActivity manage = Robolectric.buildActivity(ManageNotificationsActivity.class).setup().get();
        // The add button only becomes visible after the screen loads, so the click waits for it.
        waitUntil(() -> manage.findViewById(R.id.add_power_usage_alert).getVisibility() == View.VISIBLE);
        manage.findViewById(R.id.add_power_usage_alert).performClick();
        Intent pick = shadowOf(manage).getNextStartedActivity();
        assertEquals(MultiAccountSelectActivity.class.getName(), pick.getComponent().getClassName());
        // Answers the picker with just the first account it was given, as if one row had been
        // chosen.
        shadowOf(manage).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("coop.nisc.android.core.AccountList",
                new ArrayList<>(pick.getParcelableArrayListExtra("coop.nisc.android.core.AccountList").subList(0, 1))));
        Intent intent = shadowOf(manage).getNextStartedActivity();
        // The thresholds screen shows the chosen account's customer and meter, and Continue stays
        // disabled until a threshold is entered.
        PowerUsageAlertActivity thresholds = Robolectric.buildActivity(PowerUsageAlertActivity.class, intent).setup().get();
        assertEquals("Pat Member", ((TextView) thresholds.findViewById(R.id.customer_name_number)).getText().toString());
        assertTrue(((TextView) thresholds.findViewById(R.id.thresholds_header)).getText().toString().contains("M-11"));
        assertFalse(thresholds.findViewById(R.id.continue_btn).isEnabled());
        ((EditText) thresholds.findViewById(R.id.daily_high_value)).setText("40");
        thresholds.findViewById(R.id.continue_btn).performClick();

        Intent next = shadowOf(thresholds).getNextStartedActivity();
        // The contacts screen is built from the intent Continue started, so it receives the
        // account, meter and threshold from the previous step.
        EditSettingsActivity contacts = Robolectric.buildActivity(EditSettingsActivity.class, next).setup().get();
        LinearLayout boxes = contacts.findViewById(R.id.contacts_container);
        // Two contact checkboxes are expected; the second is the one checked for the alert.
        waitUntil(() -> boxes.getChildCount() == 2);
        ((CheckBox) boxes.getChildAt(1)).setChecked(true);
        contacts.findViewById(R.id.save_button).performClick();
        SettingsProvider settings = inject(SettingsProvider.class);
        // get lets the server call throw only unchecked exceptions inside the wait condition; the
        // wait ends once the server lists a subscription.
        waitUntil(() -> !get(() -> settings.getMessengerData().getComplexEventSubscriptions().isEmpty()));
        EventSubscription saved = settings.getMessengerData().getComplexEventSubscriptions().get(0);
        // The dialog shown after saving is dismissed before the contacts screen's result is passed
        // back.
        waitUntil(() -> contacts.getSupportFragmentManager().findFragmentByTag("EditPowerUsageFragment") != null);
        ((DialogFragment) contacts.getSupportFragmentManager().findFragmentByTag("EditPowerUsageFragment")).dismissNow();
        // The contacts screen's result code is delivered to the thresholds screen by hand, and
        // that screen then finishes.
        shadowOf(thresholds).receiveResult(next, shadowOf(contacts).getResultCode(), null);
        assertTrue(thresholds.isFinishing()); // back on Manage notifications
        assertEquals("5555550100", saved.getTransport().getAddress());
        // A TreeMap sorts the parameter keys so the string has a fixed order; empty lists are the
        // thresholds left blank.
        assertEquals("{ACCOUNT_NBR=[1001], DAILY_HIGH=[40], DAILY_LOW=[], HOURLY_HIGH=[], HOURLY_LOW=[], METER_NUMBER=[M-11]}",
                new TreeMap<>(saved.getParameters()).toString());
        // A newly built Manage notifications screen must describe the alert with its account,
        // meter, daily high and contact.
        TextView alerts = Robolectric.buildActivity(ManageNotificationsActivity.class).setup().get().findViewById(R.id.power_usage_alerts);
        waitUntil(() -> alerts.getText().toString().equals("Power usage alert for account 1001, meter M-11 (Daily high 40 kWh), sent to 5555550100"));
    }

    /**
     * A Callable-like interface whose call may throw any exception, used with get.
     */
    private interface Call<T> { T call() throws Exception; }

    /**
     * Rethrows any checked exception as a RuntimeException so that calls declaring Exception can
     * sit in a wait condition.
     */
    private static <T> T get(Call<T> call) {
        try { return call.call(); } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void aSaveRetriedAfterAFailureSendsEachContactAndAccountOnce() throws Exception {
        signIn(MEMBER, PASSWORD);
        Bundle info = new Bundle();
        info.putString("categoryId", "POWER_USAGE");
        // The intent carries what the thresholds step would send: the category, one meter, a
        // daily-high threshold of 40 and one account.
        Intent intent = new Intent(context, EditSettingsActivity.class).putExtra("notificationInfo", info)
                .putExtra("selectedMeters", new ArrayList<>(List.of("M-11"))).putExtra("powerUsageThresholds", new HashMap<>(Map.of("DAILY_HIGH", "40")))
                .putExtra("coop.nisc.android.core.AccountList", new ArrayList<>(inject(AccountProvider.class).getAccountsByEmail(MEMBER).subList(0, 1)));
        EditSettingsActivity contacts = Robolectric.buildActivity(EditSettingsActivity.class, intent).setup().get();
        LinearLayout boxes = contacts.findViewById(R.id.contacts_container);
        waitUntil(() -> boxes.getChildCount() == 2);
        ((CheckBox) boxes.getChildAt(1)).setChecked(true);
        // The server's port is read from the stored directory URL before stopping, so the server
        // can restart at the same address.
        int port = Uri.parse(context.getSharedPreferences("global", 0).getString(CoopConfigurationProvider.DIRECTORY_URL, "")).getPort();
        server.stop(); // the first save fails
        contacts.findViewById(R.id.save_button).performClick();
        waitUntil(() -> contacts.getSupportFragmentManager().findFragmentByTag("EditPowerUsageFragment") != null);
        ((DialogFragment) contacts.getSupportFragmentManager().findFragmentByTag("EditPowerUsageFragment")).dismissNow();
        server.start(port);
        // The retry must not repeat the contact or the account, leaving one subscription whose
        // ACCOUNT_NBR is just 1001.
        contacts.findViewById(R.id.save_button).performClick();
        SettingsProvider settings = inject(SettingsProvider.class);
        waitUntil(() -> !get(() -> settings.getMessengerData().getComplexEventSubscriptions().isEmpty()));
        List<EventSubscription> saved = settings.getMessengerData().getComplexEventSubscriptions();
        assertEquals(1, saved.size());
        assertEquals(List.of("1001"), saved.get(0).getParameters().get("ACCOUNT_NBR"));
    }
}
