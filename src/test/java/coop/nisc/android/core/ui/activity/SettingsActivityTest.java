/*
 * Tests the main settings screen and several screens reached from it. The screen shows the
 * member's provider, e-mail and app version, has rows that each start a screen, and lets the
 * member clear the cache, sign out, and switch or remove service providers. Further tests open
 * contacts, meter descriptions and billing addresses from their rows, make a change, and check it
 * through the server-side provider, the reloaded list, or another screen that shows it. List rows
 * are rendered through their adapters or tapped by content, not by where they sit on screen.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import coop.nisc.android.core.R;
import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.application.NiscMobileApplication;
import coop.nisc.android.core.databinding.SettingsBinding;
import coop.nisc.android.core.model.LoginModel;
import coop.nisc.android.core.pojo.meter.Meter;
import coop.nisc.android.core.pojo.two_factor_auth.AuthenticationRequest;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.provider.OldDefaultDatabaseIntervalReadingProvider;
import coop.nisc.android.core.server.provider.RestProvider;
import coop.nisc.android.core.server.provider.SettingsProvider;
import coop.nisc.android.core.ui.adapter.LocationAdapter;
import coop.nisc.android.core.ui.fragment.ServiceLocationSelectionFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SettingsActivityTest extends SettingsScreens {

    /**
     * Launches settings directly, for the tests that need only the signed-in state.
     */
    private SettingsActivity open() throws InterruptedException {
        return launch(SettingsActivity.class, new Intent(context, SettingsActivity.class));
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheIdentityAndOpensEachRow() throws Exception {
        signInWithAccounts();
        SettingsActivity activity = open();
        // The header shows the provider's name, the signed-in e-mail and the app version.
        assertEquals("Example Electric Cooperative", text(activity, R.id.service_provider));
        assertEquals(SETTINGS_USER, text(activity, R.id.email));
        assertEquals("3.17.10684", text(activity, R.id.version_text));
        // For a provider with a security screen, auto sign-out is shown there, not here.
        assertFalse(shown(activity, R.id.auto_sign_out_container)); // the security row holds it
        // The generated binding exposes the identity view under the same id the layout uses.
        assertEquals(R.id.identity, SettingsBinding.inflate(activity.getLayoutInflater()).identity.getId());
        assertOpens(ManageRegisteredAccountsActivity.class, tap(activity, R.id.registered_accounts));
        assertOpens(SecuritySettingsActivity.class, tap(activity, R.id.security));
        assertOpens(ManagePaymentMethodsActivity.class, tap(activity, R.id.stored_payment_accounts));
        assertOpens(SelectAccountForMeterDescriptionActivity.class, tap(activity, R.id.meter_descriptions));
        assertOpens(SelectAccountForUpdateBillingAddressActivity.class, tap(activity, R.id.update_address));
        assertOpens(ManageContactsActivity.class, tap(activity, R.id.contact_methods));
        assertOpens(ManageNotificationsActivity.class, tap(activity, R.id.manage_notifications));
        assertOpens(AcknowledgementsActivity.class, tap(activity, R.id.acknowledgements));
        Intent web = tap(activity, R.id.privacy_policy);
        // The web page title travels in an extra, and the launched page below uses it as its
        // title.
        assertEquals("Privacy policy", web.getStringExtra("coop.nisc.android.core.SimpleWebViewTitle"));
        SimpleWebViewActivity page = launch(SimpleWebViewActivity.class, web);
        assertEquals("Privacy policy", page.getTitle().toString());
        Intent paperless = tap(activity, R.id.paperless_billing);
        // Paperless billing is handed all three of the member's accounts.
        assertEquals(3, paperless.getParcelableArrayListExtra("coop.nisc.android.core.AccountList").size());
    }

    @Test
    public void signsOutAndClearsTheCache() throws Exception {
        signInWithAccounts();
        SettingsActivity activity = open();
        tap(activity, R.id.clear_cache);
        // Clearing the cache asks first in a dialog tagged clearCache.
        AlertDialog confirm = (AlertDialog) dialog(activity, "clearCache").getDialog();
        assertEquals("Yes", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        yes(confirm);
        message(activity, "cacheCleared"); // the accounts are loaded again: paperless billing lists them
        assertEquals(3, tap(activity, R.id.paperless_billing).getParcelableArrayListExtra("coop.nisc.android.core.AccountList").size());
        assertOpens(WelcomeActivity.class, tap(activity, R.id.sign_out));
        // Signing out returns to the welcome screen, finishes settings and removes the stored
        // session token.
        assertTrue(activity.isFinishing());
        assertNull(inject(PreferenceManager.class).getProviderPreferences().getString(RestProvider.SESSION_TOKEN, null));
    }

    @Test
    public void switchesAndRemovesServiceProviders() throws Exception {
        // Choosing coop2 before signing in gives the member a second provider, so the list has
        // another provider to show.
        chooseProvider("coop2");
        signInWithAccounts();
        SettingsActivity activity = open();
        ViewGroup providers = activity.findViewById(R.id.providers_container);
        // Child 0 adds a provider; each further child is another saved provider with a trash
        // button.
        assertEquals(2, providers.getChildCount()); // "add" and the other provider
        assertEquals("Small River Cooperative", ((TextView) providers.getChildAt(1).findViewById(R.id.provider)).getText().toString());
        assertOpens(WelcomeActivity.class, tapView(activity, providers.getChildAt(0)));
        providers.getChildAt(1).findViewById(R.id.trash_can).performClick();
        waitUntil(() -> true);
        // Removal happens only after the confirmation dialog.
        yes(dialog(activity, "deleteProvider").getDialog());
        assertEquals(1, providers.getChildCount());
        // One provider remains, both on screen and in the provider context.
        assertEquals(1, inject(ServiceProviderContext.class).getAvailable().size());
    }

    @Test
    public void switchesToAnotherProvider() throws Exception {
        chooseProvider("coop2");
        signInWithAccounts();
        SettingsActivity activity = open();
        ViewGroup providers = activity.findViewById(R.id.providers_container);
        assertOpens(WelcomeActivity.class, tapView(activity, providers.getChildAt(1)));
        // Tapping another provider's row makes it current and returns to the welcome screen.
        assertEquals("coop2", inject(ServiceProviderContext.class).getCurrent().getId());
    }

    @Test
    public void autoSignOutRowWithoutSecurityOptions() throws Exception {
        chooseProvider("coop2");
        // A member of a provider with no security screen, signed in through the login model.
        inject(LoginModel.class).login(new AuthenticationRequest("river@example.com", PASSWORD, null), null);
        SettingsActivity activity = open();
        // With no security row, auto sign-out is shown on settings itself, and it works the same
        // way.
        assertTrue(shown(activity, R.id.auto_sign_out_container));
        assertFalse(shown(activity, R.id.security));
        tap(activity, R.id.auto_sign_out_switch);
        assertTrue(inject(PreferenceManager.class).getGlobalPreferences().getBoolean("auto_logout", false));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitUntil(NiscMobileApplication::shouldLogout);
    }

    @Test
    public void addsAndRemovesNotificationContacts() throws Exception {
        signInWithAccounts();
        ManageContactsActivity activity = fromRow(SettingsActivity.class, R.id.contact_methods, ManageContactsActivity.class);
        ListView list = activity.findViewById(R.id.contact_list);
        waitUntil(() -> list.getAdapter() != null);
        // The member starts with one contact, the sign-in e-mail.
        assertEquals("E-mail: settings@example.com", list.getAdapter().getItem(0));
        type(activity, R.id.contact_address, "555-0100");
        tap(activity, R.id.add_contact_button);
        // A seven-digit number is rejected as neither a phone number nor an e-mail address.
        assertEquals("Enter a valid e-mail address or phone number.", ((EditText) activity.findViewById(R.id.contact_address)).getError().toString());
        type(activity, R.id.contact_address, "(555) 555-0199");
        tap(activity, R.id.add_contact_button);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // The number is kept as digits only, with its punctuation removed.
        assertEquals("Phone: 5555550199", list.getAdapter().getItem(1));
        // Rows are found by their text, and tapping the e-mail row asks whether to remove it.
        tapRow(list, "E-mail: settings@example.com"::equals);
        yes(dialog(activity, "removeContact").getDialog());
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // The server then lists the phone number as the first contact, at index 0.
        assertEquals("5555550199", inject(SettingsProvider.class).getMessengerData().getContacts().get(0).getAddress());
    }

    @Test
    public void namesAMeterAndUsageShowsTheName() throws Exception {
        signInWithAccounts();
        SelectAccountForMeterDescriptionActivity activity = fromRow(SettingsActivity.class, R.id.meter_descriptions, SelectAccountForMeterDescriptionActivity.class);
        ServiceLocationSelectionFragment chooser = (ServiceLocationSelectionFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        waitUntil(() -> chooser.getListView().getAdapter() != null);
        // Picks the row for service location 1; rows that are not a location with its account are
        // skipped.
        tapRow(chooser.getListView(), item -> item instanceof LocationAdapter.ServiceLocationAndAccount && ((LocationAdapter.ServiceLocationAndAccount) item).srvLoc.getId() == 1);
        ViewGroup meters = activity.findViewById(R.id.meter_descriptions);
        // That location has a single meter, shown as a labelled field.
        waitUntil(() -> meters.getChildCount() == 1);
        assertEquals("Meter M-11", ((TextView) meters.getChildAt(0).findViewById(R.id.field_label)).getText().toString());
        ((EditText) meters.getChildAt(0).findViewById(R.id.field_value)).setText("Barn");
        tap(activity, R.id.save_button);
        message(activity, "meterDescriptionsSaved");
        // Loads the meter back from the reading provider for service location 1.
        ArrayList<Meter> found = inject(OldDefaultDatabaseIntervalReadingProvider.class).getMetersForServiceLocation(new ArrayList<>(List.of("EMB-M-11")), 1L, null);
        OldUtilityUsageActivity usage = launch(OldUtilityUsageActivity.class, new Intent(context, OldUtilityUsageActivity.class).putExtra("coop.nisc.android.core.meters", found));
        String shown = ((TextView) ((ViewGroup) usage.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        // The usage screen's title starts with the new description followed by the service type.
        assertTrue(shown, shown.startsWith("Barn (Electric)"));
    }

    @Test
    public void editsAnAccountsBillingAddress() throws Exception {
        signInWithAccounts();
        SelectAccountForUpdateBillingAddressActivity activity = fromRow(SettingsActivity.class, R.id.update_address, SelectAccountForUpdateBillingAddressActivity.class);
        ListView list = activity.findViewById(R.id.account_list);
        waitUntil(() -> list.getAdapter() != null);
        tapRow(list, accountRow(1003));
        type(activity, R.id.street, "1 Elm St");
        type(activity, R.id.city, "Springfield");
        type(activity, R.id.state, "MN");
        tap(activity, R.id.save_button);
        // Saving without a ZIP code marks that field Required.
        assertEquals("Required", ((EditText) activity.findViewById(R.id.zip)).getError().toString());
        type(activity, R.id.zip, "55002");
        tap(activity, R.id.save_button);
        // After saving, the screen returns to the account list, and the account row now shows the
        // address on one line.
        waitUntil(() -> list.isShown() && text(list, row(list, accountRow(1003))).equals("1 Elm St, Springfield, MN 55002"));
        // Other accounts are unchanged; 1001 still has no address.
        assertEquals("No billing address given", text(list, row(list, accountRow(1001))));
    }

    /**
     * Renders the row through the adapter, with no view to recycle, so rows off screen can be read
     * too.
     */
    private static String text(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.account_detail)).getText().toString();
    }

    private static Intent tapView(SettingsActivity activity, android.view.View view) throws InterruptedException {
        view.performClick();
        waitUntil(() -> true);
        // Returns the intent the tap started, or null if it started none.
        return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
