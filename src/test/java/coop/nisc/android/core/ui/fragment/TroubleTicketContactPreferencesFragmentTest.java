/*
 * Robolectric tests of the contact-preferences screen that sends a trouble ticket. launch signs in
 * and puts the ticket into a Bundle under the given key, which reaches
 * TroubleTicketContactPreferencesActivity as the "troubleTicketInformation" extra. The key
 * "troubleTicket" or "tmsTroubleTicket" picks the classic kind of ticket or the TMS kind.
 * fillAndSend completes the form and waits for the "reportSuccess" dialog, so a test that calls it
 * continues only after a successful send. The tests check the order of the form's checks, a TMS
 * ticket as stored and as sent, the cancel button, and the phone number rules called directly.
 */
package coop.nisc.android.core.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.trouble.TmsTroubleTicket;
import coop.nisc.android.core.pojo.trouble.TmsTroubleTicketRequest;
import coop.nisc.android.core.pojo.trouble.TroubleTicket;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.provider.RestProvider;
import coop.nisc.android.core.server.provider.TroubleTicketProvider;
import coop.nisc.android.core.ui.activity.TroubleTicketContactPreferencesActivity;
import coop.nisc.android.core.ui.widget.CustomSwitch;
import coop.nisc.android.core.util.UtilInputValidation;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TroubleTicketContactPreferencesFragmentTest extends AppTest {

    private TroubleTicketContactPreferencesActivity launch(String key, Parcelable ticket) throws Exception {
        signIn(MEMBER, PASSWORD);
        Bundle information = new Bundle();
        information.putParcelable(key, ticket);
        return Robolectric.buildActivity(TroubleTicketContactPreferencesActivity.class,
                new Intent().putExtra("troubleTicketInformation", information)).setup().get();
    }

    /**
     * Turns both switches on, so a send made here passes the disclaimer check; if the send fails,
     * no success dialog appears and the wait below is never met.
     */
    private static void fillAndSend(TroubleTicketContactPreferencesActivity host, String phone) throws Exception {
        ((EditText) host.findViewById(R.id.contact_nbr)).setText(phone);
        ((CustomSwitch) host.findViewById(R.id.disclaimer_switch)).setChecked(true);
        ((CustomSwitch) host.findViewById(R.id.call_back_switch)).setChecked(true);
        host.findViewById(R.id.send_btn).performClick();
        waitUntil(() -> host.getSupportFragmentManager().findFragmentByTag("reportSuccess") != null);
    }

    @Test
    public void classicTicketNeedsAValidPhoneAndTheDisclaimer() throws Exception {
        TroubleTicketContactPreferencesActivity host = launch("troubleTicket", new TroubleTicket(1001L, 1L, "Lights flicker", "Pat Member"));
        // The reporter name carried by the ticket fills the reported_by field.
        assertEquals("Pat Member", ((EditText) host.findViewById(R.id.reported_by)).getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.call_back_switch).getVisibility());
        assertEquals("I understand a crew may need access to my property.", ((TextView) host.findViewById(R.id.disclaimer_switch)).getText().toString());
        ((EditText) host.findViewById(R.id.contact_nbr)).setText("555 01");
        host.findViewById(R.id.send_btn).performClick();
        assertEquals(View.VISIBLE, host.findViewById(R.id.phone_required_error).getVisibility());
        ((EditText) host.findViewById(R.id.contact_nbr)).setText("4025550100");
        assertEquals(View.GONE, host.findViewById(R.id.phone_required_error).getVisibility());
        // A valid number is still not enough while the disclaimer switch is off.
        host.findViewById(R.id.send_btn).performClick();
        assertEquals(View.VISIBLE, host.findViewById(R.id.disclaimer_required_error).getVisibility());
        fillAndSend(host, "(402) 555-0100");
        assertEquals(View.GONE, host.findViewById(R.id.disclaimer_required_error).getVisibility());
        ((MessageDialogFragment) host.getSupportFragmentManager().findFragmentByTag("reportSuccess")).dismiss();
        waitUntil(host::isFinishing);
        TroubleTicketContactPreferencesFragment fragment = (TroubleTicketContactPreferencesFragment)
                host.getSupportFragmentManager().findFragmentByTag("fragment");
        assertNotNull(fragment.preferenceManager); // injected
    }

    @Test
    public void tmsTicketIsStoredWithTheContactPreferences() throws Exception {
        // The request carries only "Pat", so the reporter is overwritten below to check that the
        // typed name is the one stored.
        TroubleTicketContactPreferencesActivity host = launch("tmsTroubleTicket", new TmsTroubleTicketRequest(1001L, 1L, "Internet down", "Pat"));
        ((EditText) host.findViewById(R.id.reported_by)).setText("Pat Member");
        fillAndSend(host, "402-555-0100");
        // get(0) expects the new ticket to be this member's first pending TMS ticket.
        TmsTroubleTicket stored = inject(TroubleTicketProvider.class).getTmsTickets().getPendList().get(0);
        assertEquals("12 Main St", stored.getServiceAddress());
        assertEquals("Pending", stored.getStatus());
        // The ticket number is checked only to be above 5000, not checked for an exact value.
        assertTrue(stored.getTicketNumber() > 5000);
        // what the form sent, as the server keeps it
        String session = inject(PreferenceManager.class).getProviderPreferences().getString(RestProvider.SESSION_TOKEN, null);
        // The request goes straight through OkHttpClient and skips the app's own parsing, and
        // try-with-resources closes the Response.
        try (Response raw = inject(OkHttpClient.class).newCall(new Request.Builder().header("Authorization", "Bearer " + session)
                .url(inject(ServiceProviderContext.class).getCurrentDomain() + "tmsTickets").build()).execute()) {
            JsonObject sent = JsonParser.parseString(raw.body().string()).getAsJsonObject().getAsJsonArray("pendList").get(0).getAsJsonObject();
            assertEquals("Pat Member", sent.get("reportedBy").getAsString());
            // "402-555-0100" was typed but "4025550100" was sent, so the separators are stripped
            // before sending.
            assertEquals("4025550100", sent.get("alternateCallbackNumber").getAsString());
            assertTrue(sent.get("callbackRequested").getAsBoolean());
        }
    }

    @Test
    public void cancelClosesTheScreen() throws Exception {
        TroubleTicketContactPreferencesActivity host = launch("troubleTicket", new TroubleTicket(1001L, 1L, "Lights flicker", "Pat"));
        host.findViewById(R.id.cancel_btn).performClick();
        // Cancel finishes the activity at once, with no wait needed.
        assertTrue(host.isFinishing());
    }

    @Test
    public void phoneNumberRules() {
        assertTrue(UtilInputValidation.isPhoneNumberValid("(402) 555-0100"));
        // An eleven-digit number is valid with a leading 1 and invalid with a leading 2.
        assertTrue(UtilInputValidation.isPhoneNumberValid("1 402 555 0100"));
        assertFalse(UtilInputValidation.isPhoneNumberValid("2 402 555 0100"));
        // Nine digits are refused, and so is the letter O typed in place of a zero.
        assertFalse(UtilInputValidation.isPhoneNumberValid("402555010"));
        assertFalse(UtilInputValidation.isPhoneNumberValid("402-555-01OO"));
    }
}
