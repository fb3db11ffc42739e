/*
 * Robolectric tests that sign a member in, build HomeActivity, and check what the home screen
 * shows and where its buttons, tiles and menu lead. Most tests go through home(), which signs in,
 * sets the activity up and blocks until the account rows are shown and the loading dialog is gone,
 * so every later assertion runs against a loaded screen. Started screens are read from the shadow
 * activity's queue: opened() empties that queue, taps a view and hands back what the tap started
 * through next(). Some tests add AppHost shadows with @Config and drive the queued background work
 * themselves through AppHost.runEnqueuedWork.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import coop.nisc.android.core.AppHost;
import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.application.NiscMobileApplication;
import coop.nisc.android.core.databinding.HomeBidgelyLayoutBinding;
import coop.nisc.android.core.databinding.NotificationMenuLayoutBinding;
import coop.nisc.android.core.model.LoginModel;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.bill.ClassCode;
import coop.nisc.android.core.pojo.bill.RoundUpSettings;
import coop.nisc.android.core.pojo.trouble.TroubleTicket;
import coop.nisc.android.core.pojo.two_factor_auth.AuthenticationRequest;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;
import coop.nisc.android.core.pojo.utility.UsageFetchManager;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.preference.SelectedAccountUsagePreferences;
import coop.nisc.android.core.server.provider.AccountProvider;
import coop.nisc.android.core.server.response.DataProviderException;
import coop.nisc.android.core.util.ActivityHelper;
import coop.nisc.android.core.viewmodel.BillPayViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

public class HomeActivityTest extends AppTest {

    /**
     * Signs the user in before building the activity, so its first lifecycle pass already runs
     * with a session. A null intent gives the default launch. The wait needs both conditions, rows
     * present and no "loadingTag" fragment, so that no test asserts while a load is still showing
     * its loading dialog.
     */
    private ActivityController<HomeActivity> home(String user, Intent intent) throws Exception {
        inject(ActivityHelper.class).login(signIn(user, PASSWORD));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        LinearLayout rows = controller.get().findViewById(R.id.home_accounts);
        waitUntil(() -> rows.getChildCount() > 0 && controller.get().getSupportFragmentManager().findFragmentByTag("loadingTag") == null);
        return controller;
    }

    /**
     * Casts the found view to TextView, so an id that is absent or is not a TextView fails the
     * test with an exception rather than an assertion.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMembersAccountsUsageAndContactOptions() throws Exception {
        HomeActivity activity = home(MEMBER, null).get();
        assertEquals("Example Electric Cooperative", activity.getTitle().toString());
        assertTrue(inject(PreferenceManager.class).getGlobalPreferences().contains("smarthubVersion"));
        LinearLayout rows = activity.findViewById(R.id.home_accounts);
        // The first row of the accounts list carries number, address, service, amount and due date
        // in one line of text.
        assertEquals("Account 1001, 12 Main St (Electric): $120.50 due Jan 1, 2100", ((TextView) rows.getChildAt(0)).getText().toString());
        // The total covers both of the member's accounts, not only the $120.50 of the first row.
        assertEquals("Total due: $170.50", text(activity, R.id.home_total_due));
        // Usage arrives after the account rows, so this waits for the text instead of reading it
        // once.
        waitUntil(() -> text(activity, R.id.home_usage).equals("Usage at 12 Main St on 2026-12-01: 28.4 kwh"));
        // Only the start of the contact text is fixed here; the rest of the option list may vary.
        assertTrue(text(activity, R.id.home_service_overview).startsWith("Contact us: report an outage, service request"));
        // no Play services under Robolectric: the push token is not registered
        assertNull(((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(13));
    }

    @Test
    public void paysTheBillOrAPrepaidBalance() throws Exception {
        HomeActivity activity = home(MEMBER, null).get();
        // The pay button hands all of the member's accounts, two here, to PaymentDetailsActivity
        // in the AccountList extra.
        activity.findViewById(R.id.home_pay_button).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentDetailsActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2, ((ArrayList<?>) pay.getSerializableExtra("coop.nisc.android.core.AccountList")).size());
        // an inactive account that still owes is neither paid nor counted in the amount
        ArrayList<Account> accounts = new ArrayList<>(inject(AccountProvider.class).getAccountsByEmail(MEMBER));
        // The extra account is a copy of the first one made through a Gson JSON tree, so only the
        // two summary fields set below differ from a real account.
        JsonObject inactive = new Gson().toJsonTree(accounts.get(0)).getAsJsonObject();
        inactive.getAsJsonObject("summary").addProperty("agreementStatus", 1);
        inactive.getAsJsonObject("summary").addProperty("totalAmtDue", 10);
        accounts.add(new Gson().fromJson(inactive, Account.class));
        // Calls the handler directly with three accounts so the inactive copy is included; the
        // second, empty list is passed as is.
        activity.accountPayButtonClicked(accounts, new ArrayList<>());
        Intent payActive = shadowOf(activity).getNextStartedActivity();
        // Still two accounts: the copy with agreementStatus 1 was dropped from the list handed to
        // the payment screen.
        assertEquals(2, ((ArrayList<?>) payActive.getSerializableExtra("coop.nisc.android.core.AccountList")).size());
        // The amount travels as a string with two decimals, not as a number.
        assertEquals("155.50", payActive.getStringExtra("coop.nisc.android.core.PaymentAmount"));
        // nothing due in total: the member is sent to pay partial
        activity.accountPayButtonClicked(new ArrayList<>(), new ArrayList<>());
        // Idling the main looper lets the dialog fragment transaction run before the tag lookup.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("paymentNotAllowed") != null);

        // A second sign-in in the same test, as the prepaid user, whose home screen has its own
        // pay button.
        HomeActivity prepaid = home("prepaid@example.com", null).get();
        prepaid.findViewById(R.id.home_prepaid_pay_button).performClick();
        assertEquals(PrepayBalancesActivity.class.getName(), shadowOf(prepaid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshesOnRequestWeeklyAndAfterConfigurationChanges() throws Exception {
        ActivityController<HomeActivity> controller = home(MEMBER, null);
        SharedPreferences prefs = inject(PreferenceManager.class).getProviderPreferences();
        String lastRefresh = context.getString(R.string.pref_key_last_refresh);
        // The first load already stored a refresh time, which the test then moves back.
        assertTrue(prefs.contains(lastRefresh));
        // Eight days in milliseconds (8 × 24 × 3600 × 1000 = 691,200,000), which puts the last
        // refresh more than a week back.
        long weekAgo = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
        // commit() writes synchronously, so both values are in place before the activity restarts.
        prefs.edit().putLong(lastRefresh, weekAgo).putBoolean(context.getString(R.string.pref_key_should_refresh_home), true).commit();
        NiscMobileApplication.shouldRefreshConfig = true;
        // A full pause/stop/restart/start/resume round trip, which brings Home back to the
        // foreground with all three refresh triggers set.
        controller.pause().stop().restart().start().resume();
        // A newer stamp than the one planted shows a refresh ran, and the two flags below show it
        // consumed both requests.
        assertTrue(prefs.getLong(lastRefresh, 0) > weekAgo);
        assertFalse(prefs.getBoolean(context.getString(R.string.pref_key_should_refresh_home), true));
        assertFalse(NiscMobileApplication.shouldRefreshConfig);
        LinearLayout rows = controller.get().findViewById(R.id.home_accounts);
        int shown = rows.getChildCount();
        // Clearing the rows first means the count can only return to its old value if the refresh
        // button rebuilt them.
        rows.removeAllViews();
        controller.get().findViewById(R.id.home_refresh).performClick();
        waitUntil(() -> rows.getChildCount() == shown && controller.get().getSupportFragmentManager().findFragmentByTag("loadingTag") == null);
        // each load is handled once: a new load is heard only by whoever asked for it
        assertFalse(new ViewModelProvider(controller.get()).get(BillPayViewModel.class).getBillPayData(MEMBER, false).hasObservers());
    }

    @Test
    public void usageCardShowsTheSavedServiceLocation() throws Exception {
        // The provider is chosen and the usage account saved before Home is built, so the usage
        // card reads the saved account 1004 from its first load.
        chooseProvider("coop1");
        SelectedAccountUsagePreferences.Companion.saveAccount(context, inject(PreferenceManager.class), "1004", 7L, "Electric");
        HomeActivity activity = home("oak@example.com", null).get();
        waitUntil(() -> text(activity, R.id.home_usage).equals("Usage at 44 Oak Ave on 2026-12-01: 9.5 kwh"));
    }

    @Test
    public void showsTheEnergyBreakdownWhereTheCoopOffersIt() throws Exception {
        chooseProvider("coop2");
        // Signs in through LoginModel with an AuthenticationRequest, without the signIn helper,
        // then builds Home without home(), so no wait on account rows applies.
        inject(ActivityHelper.class).login(inject(LoginModel.class).login(new AuthenticationRequest("river@example.com", PASSWORD, null), null));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Small River Cooperative", activity.getTitle().toString());
        // The breakdown WebView may not exist yet, so the wait checks for the view before asking
        // its shadow for loaded data.
        waitUntil(() -> activity.findViewById(R.id.home_energy_breakdown) != null
                && shadowOf((WebView) activity.findViewById(R.id.home_energy_breakdown)).getLastLoadData() != null);
        String html = shadowOf((WebView) activity.findViewById(R.id.home_energy_breakdown)).getLastLoadData().data;
        // Passing the html as the assertion message prints the loaded page when the check fails.
        assertTrue(html, html.contains("ENERGY_DETAIL - Electric") && html.contains("17.2 kwh"));
    }

    @Test
    public void aCoopWithoutSettingsShowsTheNoGadgetsDialog() throws Exception {
        inject(ActivityHelper.class).login(signIn(MEMBER, PASSWORD));
        // The configuration holds only a name, with no gadget settings, and is set after sign-in
        // and before Home is built.
        inject(ConfigurationManager.class).initCoopConfiguration("{\"name\": \"Bare Cooperative\"}", false);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout rows = activity.findViewById(R.id.home_accounts);
        waitUntil(() -> rows.getChildCount() > 0 && activity.getSupportFragmentManager().findFragmentByTag("loadingTag") == null);
        // With no gadgets configured, Home shows the "noGadgetDialog" once loading ends.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("noGadgetDialog") != null);
    }

    @Test
    public void endsOrRestartsTheSession() throws Exception {
        ActivityController<HomeActivity> controller = home(MEMBER, null);
        // Emptying the started-activity queue makes the next started intent the one that the
        // sign-out starts.
        shadowOf(controller.get()).clearNextStartedActivities();
        NiscMobileApplication.setShouldLogout(true);
        // Pausing and resuming makes Home act on the logout flag at resume.
        controller.pause().resume();
        Intent signedOut = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), signedOut.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        // the member stays on Welcome; a late 401 on the closed Home does not sign out again
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, signedOut).setup().get();
        assertEquals("", text(welcome, R.id.status));
        // The 401 still counts as handled, returning true, though Home is already finishing.
        assertTrue(controller.get().maybeHandleException(new DataProviderException("not signed in", 401)));
        // Waiting for the provider list adapter gives Welcome time to finish loading before
        // checking that it started nothing.
        waitUntil(() -> ((ListView) welcome.findViewById(R.id.provider_list)).getAdapter() != null);
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // Removing CURRENT_PROVIDER leaves no provider selected for the Home built next.
        inject(PreferenceManager.class).getGlobalPreferences().edit().remove(PreferenceManager.CURRENT_PROVIDER).commit();
        HomeActivity unselected = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.IntentForResult started;
        // Intents started earlier by that Home come out of the queue first and are skipped until
        // the one with request code 102.
        do { // the first screen's loads may still end in sign-outs before this
            started = shadowOf(unselected).getNextStartedActivityForResult();
        } while (started.requestCode != 102);
        assertEquals(WelcomeActivity.class.getName(), started.intent.getComponent().getClassName());
        // Reporting RESULT_OK for request 102 makes Home finish.
        shadowOf(unselected).callOnActivityResult(102, Activity.RESULT_OK, null);
        assertTrue(unselected.isFinishing());
    }

    @Test
    public void holdsBackNotificationsWhileShownAndOpensThemFromANotification() throws Exception {
        // A one-element array so the anonymous receiver can increment a count the test reads.
        int[] delivered = {0};
        BroadcastReceiver later = new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { delivered[0]++; }
        };
        String action = "coop.nisc.android.core.intent.action.ACTION_DISPLAY_NOTIFICATIONS";
        // The receiver listens on the application context for the same action that the ordered
        // broadcasts below send.
        ContextCompat.registerReceiver(context, later, new IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED);
        // The notificationLaunch extra makes Home open NotificationActivity as soon as it is set
        // up.
        Intent launch = new Intent(context, HomeActivity.class).putExtra("coop.nisc.android.core.notificationLaunch", true);
        ActivityController<HomeActivity> controller = home(MEMBER, launch);
        assertEquals(NotificationActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        context.sendOrderedBroadcast(new Intent(action).setPackage(context.getPackageName()), null);
        // Idling the main looper delivers the ordered broadcast before the count is read.
        shadowOf(controller.get().getMainLooper()).idle();
        // While Home is resumed, the broadcast never reaches the test's receiver.
        assertEquals(0, delivered[0]);
        // Once Home is paused, the same broadcast reaches the receiver exactly once.
        controller.pause();
        context.sendOrderedBroadcast(new Intent(action).setPackage(context.getPackageName()), null);
        shadowOf(controller.get().getMainLooper()).idle();
        assertEquals(1, delivered[0]);
    }

    /**
     * Waits until some screen has been started, then takes that intent off the queue.
     */
    private static Intent next(Activity activity) throws InterruptedException {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits for the view to exist first, since some tiles appear only after their data loads.
     */
    private static Intent opened(Activity activity, int id) throws InterruptedException {
        waitUntil(() -> activity.findViewById(id) != null);
        while (shadowOf(activity).getNextStartedActivity() != null) { } // only what the tap starts
        activity.findViewById(id).performClick();
        return next(activity);
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Compares class names because a started intent names its target only by component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void tilesOpenTheAreasTheCoopOffers() throws Exception {
        HomeActivity home = home(MEMBER, null).get();
        waitUntil(inject(UsageFetchManager.class)::isUsageFetchComplete); // Home started it: the chooser does not bounce
        // The chooser is built from the intent the usage tile started, so it runs with what Home
        // passed.
        Activity usage = Robolectric.buildActivity(SelectAccountForUsageActivity.class, opened(home, R.id.home_tile_usage)).setup().get();
        assertOpens(OldUtilityUsageActivity.class, next(usage)); // its only location is taken
        assertOpens(DocumentVaultActivity.class, opened(home, R.id.home_tile_documents));
        ((LinearLayout) home.findViewById(R.id.home_accounts)).getChildAt(0).performClick(); // an account's documents
        // Tapping the first account row sends that account, 1001, as a parcelable in
        // "selectedAccount".
        assertEquals(1001L, (long) next(home).<Account>getParcelableExtra("selectedAccount").getSummary().getId().getAcctNbr());
        assertOpens(TrackCommunicationsIssuesActivity.class, opened(home, R.id.home_tile_track_issues));
        assertOpens(SettingsActivity.class, opened(home, R.id.home_tile_settings));
        // The payment-extensions tile passes the member's one extension as a parcelable list.
        assertEquals(1, opened(home, R.id.home_tile_payment_extensions).getParcelableArrayListExtra("coop.nisc.android.core.paymentExtensions").size());
        assertEquals(1, opened(home, R.id.home_tile_meter_reading).getParcelableArrayListExtra("ConsumerReadMeterData").size());
        Intent roundUp = opened(home, R.id.home_tile_round_up);
        // The round-up tile passes the program settings and the accounts that may join it, whose
        // first entry is account 1001.
        assertEquals("Operation Round Up", roundUp.<RoundUpSettings>getParcelableExtra("roundUpSettings").getProgramName());
        assertEquals(1001, roundUp.<ClassCode>getParcelableArrayListExtra("eligibleAccounts").get(0).getAcctNbr());
        Activity report = Robolectric.buildActivity(SelectAccountForReportProblemActivity.class, opened(home, R.id.home_tile_report_problem)).setup().get();
        Intent ticket = next(report); // the only location that can report outages is taken
        // The ticket carries the signed-in member's name as the reporter.
        assertEquals("Pat Member", ticket.getBundleExtra("troubleTicketInformation").<TroubleTicket>getParcelable("troubleTicket").getReportByName());
        Activity contactUs = Robolectric.buildActivity(ContactUsActivity.class, opened(home, R.id.home_service_overview)).setup().get();
        // Contact us, opened from the service overview, leads on to tracking service requests.
        assertOpens(TrackServiceRequestActivity.class, opened(contactUs, R.id.track_service_requests));
    }

    @Test
    @Config(shadows = AppHost.HostWorkQueue.class)
    public void wifiCardPausesDevicesAndTurnsBedtimesOnOrOff() throws Exception {
        // The Wi-Fi card on Home opens ConnectedDevicesActivity, which is built from that started
        // intent.
        Activity wifi = Robolectric.buildActivity(ConnectedDevicesActivity.class, opened(home(MEMBER, null).get(), R.id.home_wifi)).setup().get();
        ListView list = wifi.findViewById(R.id.connected_devices_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Each tap only enqueues work; running the queue applies it and the row text changes after
        // that.
        shadowOf(list).performItemClick(0);
        AppHost.runEnqueuedWork();
        // The first row, a device, now reads as paused.
        waitUntil(() -> list.getAdapter().getItem(0).equals("Tablet (AA:BB:CC:00:00:01): paused, tap to unpause"));
        shadowOf(list).performItemClick(2);
        AppHost.runEnqueuedWork();
        // The third row is a bedtime schedule, which the tap turned off.
        waitUntil(() -> list.getAdapter().getItem(2).equals("Bedtime for AA:BB:CC:00:00:02, 21:00 to 07:00: off, tap to turn on"));
    }

    @Test
    @Config(shadows = AppHost.HostWorkQueue.class)
    public void notificationsItemCountsThemAndOpensWhatTheServiceFetched() throws Exception {
        HomeActivity home = home(MEMBER, null).get();
        // The menu item's count view may be added late, so the wait checks that it exists before
        // reading "1".
        waitUntil(() -> home.findViewById(R.id.notification_count) != null && text(home, R.id.notification_count).equals("1"));
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, opened(home, R.id.notification_menu_holder)).setup().get();
        // Loops until runEnqueuedWork returns false, so work enqueued while other work runs is
        // also done.
        while (AppHost.runEnqueuedWork()) { } // the host runs the fetch job
        ListView list = activity.findViewById(R.id.notification_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Each list item joins the notification title and body with a newline.
        assertEquals("Bill ready\nYour bill for 12 Main St is ready.", list.getAdapter().getItem(0));
    }

    @Test
    @Config(shadows = {AppHost.HostWorkQueue.class, AppHost.HostPlayServices.class})
    public void withPlayServicesHomeRegistersThePushToken() throws Exception {
        home(MEMBER, null);
        // With the Play services shadow in place, draining the work queue runs the token upload,
        // which records its success in the provider preferences.
        while (AppHost.runEnqueuedWork()) { }
        assertTrue(inject(PreferenceManager.class).getProviderPreferences().getBoolean("sentPushTokenToCloudPortal", false));
    }

    @Test
    public void bindingsBindTheirLayouts() {
        // No activity is needed: the bindings are inflated straight from the application context.
        LayoutInflater inflater = LayoutInflater.from(context);
        HomeBidgelyLayoutBinding bidgely = HomeBidgelyLayoutBinding.inflate(inflater);
        // The loading indicator is the root of the energy-breakdown layout, and the WebView is
        // bound inside it.
        assertTrue(bidgely.getRoot() == bidgely.bidgelyLoadingIndicator && bidgely.homeEnergyBreakdown != null);
        NotificationMenuLayoutBinding menu = NotificationMenuLayoutBinding.inflate(inflater);
        // The count badge is visible as inflated, before any count is set.
        assertTrue(menu.getRoot() == menu.notificationMenuHolder && menu.notificationCount.getVisibility() == View.VISIBLE);
    }
}
