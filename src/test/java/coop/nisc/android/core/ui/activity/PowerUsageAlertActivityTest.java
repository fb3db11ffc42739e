package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.messenger.notification.EventSubscription;
import coop.nisc.android.core.server.provider.AccountProvider;
import coop.nisc.android.core.server.provider.SettingsProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PowerUsageAlertActivityTest extends AppTest {

    @Test
    public void thresholdsThenContactsSaveTheAlertSubscription() throws Exception {
        signIn(MEMBER, PASSWORD);
        Bundle info = new Bundle();
        info.putString("categoryId", "POWER_USAGE");
        Intent intent = new Intent(context, PowerUsageAlertActivity.class).putExtra("notificationInfo", info)
                .putExtra("coop.nisc.android.core.AccountList", new ArrayList<>(inject(AccountProvider.class).getAccountsByEmail(MEMBER).subList(0, 1)))
                .putStringArrayListExtra("selectedMeters", new ArrayList<>(List.of("M-11")));
        PowerUsageAlertActivity thresholds = Robolectric.buildActivity(PowerUsageAlertActivity.class, intent).setup().get();
        assertEquals("Pat Member", ((TextView) thresholds.findViewById(R.id.customer_name_number)).getText().toString());
        assertTrue(((TextView) thresholds.findViewById(R.id.thresholds_header)).getText().toString().contains("M-11"));
        assertFalse(thresholds.findViewById(R.id.continue_btn).isEnabled());
        ((EditText) thresholds.findViewById(R.id.daily_high_value)).setText("40");
        thresholds.findViewById(R.id.continue_btn).performClick();

        Intent next = shadowOf(thresholds).getNextStartedActivity();
        EditSettingsActivity contacts = Robolectric.buildActivity(EditSettingsActivity.class, next).setup().get();
        LinearLayout boxes = contacts.findViewById(R.id.contacts_container);
        waitUntil(() -> boxes.getChildCount() == 2);
        ((CheckBox) boxes.getChildAt(1)).setChecked(true);
        contacts.findViewById(R.id.save_button).performClick();
        SettingsProvider settings = inject(SettingsProvider.class);
        waitUntil(() -> !get(() -> settings.getMessengerData().getComplexEventSubscriptions().isEmpty()));
        EventSubscription saved = settings.getMessengerData().getComplexEventSubscriptions().get(0);
        assertEquals("5555550100", saved.getTransport().getAddress());
        assertEquals("{ACCOUNT_NBR=[1001], DAILY_HIGH=[40], DAILY_LOW=[], HOURLY_HIGH=[], HOURLY_LOW=[], METER_NUMBER=[M-11]}",
                new TreeMap<>(saved.getParameters()).toString());
    }

    private interface Call<T> { T call() throws Exception; }

    private static <T> T get(Call<T> call) {
        try { return call.call(); } catch (Exception e) { throw new RuntimeException(e); }
    }
}
