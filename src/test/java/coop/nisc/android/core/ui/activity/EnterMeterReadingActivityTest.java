/*
 * Tests entering a meter reading: the meter list, the check against the last reading, the
 * confirmation answered No and then Yes across a recreation, and the locked state once a reading
 * exists for the period. The controller field holds the current activity, so helpers called after
 * recreate reach the new instance through controller.get(). The test fills accounts before
 * chooseMeter and meters use it.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.reading.ConsumerReadMeterSummary;
import coop.nisc.android.core.server.provider.AccountProvider;
import coop.nisc.android.core.server.provider.ReadMeterProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class EnterMeterReadingActivityTest extends AppTest {
    /**
     * Tag of the confirmation dialog shown before a reading is sent.
     */
    private static final String CONFIRM = "confirmMeterReading";
    private List<Account> accounts;
    /**
     * Kept so helpers act on whichever instance is current after recreate or a second chooseMeter.
     */
    private ActivityController<EnterMeterReadingActivity> controller;

    private ArrayList<ConsumerReadMeterSummary> meters() throws Exception {
        // Reads the meters from the provider on each call, so a reading the screen saved shows up
        // on the next read.
        return new ArrayList<>(inject(ReadMeterProvider.class).getConsumerReadMeters(accounts));
    }

    /** Opens the meter list as the app does and picks the first meter. */
    private EnterMeterReadingActivity chooseMeter() throws Exception {
        // The intent carries both the accounts and their meter summaries, as the screen expects
        // them.
        Intent intent = new Intent(context, EnterMeterReadingActivity.class)
                .putParcelableArrayListExtra("coop.nisc.android.core.AccountList", new ArrayList<>(accounts))
                .putParcelableArrayListExtra("ConsumerReadMeterData", meters());
        controller = Robolectric.buildActivity(EnterMeterReadingActivity.class, intent).setup();
        EnterMeterReadingActivity activity = controller.get();
        assertEquals("Select a Meter", activity.getTitle().toString());
        ListView list = activity.findViewById(R.id.meter_list);
        // The first row joins the meter number, the account and address, and the last reading on
        // separate lines.
        assertEquals("Meter M-77\nAccount 1001, 12 Main St\nLast reading: 4521", list.getAdapter().getItem(0));
        // Clicking the row switches to the reading input, which is created after the click, hence
        // the wait.
        shadowOf(list).performItemClick(0);
        waitUntil(() -> activity.findViewById(R.id.reading_input) != null);
        return activity;
    }

    /**
     * Looks the dialog up through the controller so it is found on the recreated activity too.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void submit(String reading) throws InterruptedException {
        ((EditText) controller.get().findViewById(R.id.reading_input)).setText(reading);
        controller.get().findViewById(R.id.submit_reading).performClick();
        // Waits on an always-true condition to let the work queued by the click run before the
        // caller checks.
        waitUntil(() -> true);
    }

    private void answer(int button) throws InterruptedException {
        ((AlertDialog) dialog(CONFIRM).getDialog()).getButton(button).performClick();
        waitUntil(() -> true);
    }

    @Test
    public void entersAReadingOnceItIsConfirmed() throws Exception {
        signIn(MEMBER, PASSWORD);
        accounts = inject(AccountProvider.class).getAccountsByEmail(MEMBER);
        chooseMeter();
        EditText input = controller.get().findViewById(R.id.reading_input);
        submit("4500"); // lower than the last reading: refused before anything is asked
        assertEquals("The reading cannot be lower than the last reading (4521).", input.getError().toString());
        // No confirmation dialog was created for the refused value.
        assertNull(dialog(CONFIRM));

        submit("4600");
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Answering No sends nothing, so the meter still has no present reading.
        assertNull(meters().get(0).getPresentReading());

        submit("4600");
        controller.recreate(); // the answer still reaches the reading screen
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> dialog("meterReadingResult") != null);
        // Answering Yes sends the reading, and the provider now returns 4600 as the present
        // reading.
        assertEquals(Long.valueOf(4600), meters().get(0).getPresentReading());

        // the co-op does not allow a reading entered this period to be changed
        EnterMeterReadingActivity again = chooseMeter();
        TextView present = again.findViewById(R.id.present_reading);
        assertEquals("Reading entered this period: 4600. It can no longer be changed.", present.getText().toString());
        // The submit button is disabled, so the entered reading cannot be overwritten.
        assertFalse(again.findViewById(R.id.submit_reading).isEnabled());
    }
}
