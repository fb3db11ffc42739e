/*
 * Tests the billable list, which groups accounts and invoices under headers, both inside
 * BillableActivity and inside Host. Host is a single-pane activity whose static fields choose the
 * accounts, customers and configuration passed to BillableListFragment.newInstance. Test data
 * comes either from Gson-parsed JSON snippets or from a rewritten stub server data file. Each test
 * then waits on the list's count and reads the total due, dialog messages or the selection result.
 * Because Host's fields are static, each test sets them before building a Host, and whatever one
 * test leaves there carries over into the next.
 */
package coop.nisc.android.core.ui.fragment;

import android.app.Activity;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Customer;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Invoice;
import coop.nisc.android.core.server.provider.CoopConfigurationProvider;
import coop.nisc.android.stub.StandInServer;
import coop.nisc.android.core.ui.activity.BaseSinglePaneActivity;
import coop.nisc.android.core.ui.activity.BillableActivity;
import coop.nisc.android.core.ui.adapter.BillableAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BillableListFragmentTest extends AppTest {

    /** Hosts the list with a chosen configuration and keeps what was selected. */
    public static class Host extends BaseSinglePaneActivity implements BillableListFragment.Listener {
        /**
         * Static so that values set by a test are visible when Robolectric constructs the
         * activity; they must be assigned before buildActivity.
         */
        static ArrayList<Account> accounts;
        /**
         * Defaults to empty; the last test sets it and then resets it once the fragment has been
         * created.
         */
        static ArrayList<Customer> customers = new ArrayList<>();
        static BillableListFragment.Configuration configuration;
        /**
         * Records the account from the most recent selection so a test can inspect it.
         */
        Account selected;

        @Override
        protected Fragment onCreatePane() {
            return BillableListFragment.newInstance(accounts, customers, configuration, true, true);
        }

        @Override
        public void onAccountSelected(Account... account) {
            // Keeps only the first of the varargs; a call with no accounts would throw
            // ArrayIndexOutOfBoundsException.
            selected = account[0];
        }

        @Override
        public void onInvoiceSelected(Invoice invoice, Customer customer, String accountId) {
        }
    }

    /**
     * Returns null while no fragment exists under the tag, so it also serves as a polling
     * condition.
     */
    private static String dialogMessage(Activity activity, String tag) {
        Fragment dialog = ((BaseSinglePaneActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : dialog.requireArguments().getString("message");
    }

    /**
     * Header rows are not Billable entries and are skipped; returns -1 when no account row
     * matches.
     */
    private static int positionOf(ListView list, long acctNbr) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof BillableAdapter.Billable && ((BillableAdapter.Billable) item).getAccountsReceivableAccount() != null
                    && ((BillableAdapter.Billable) item).getAccountsReceivableAccount().getSummary().getId().getAcctNbr() == acctNbr) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void loadsGroupsSelectsAndKeepsTheListAcrossRecreation() throws Exception {
        signIn(MEMBER, PASSWORD);
        ActivityController<BillableActivity> controller = Robolectric.buildActivity(BillableActivity.class).setup();
        ListView list = controller.get().findViewById(android.R.id.list);
        // summary header + one group (Pat Member) with two invoices and two accounts
        waitUntil(() -> list.getCount() == 6);
        assertEquals("Pat Member", list.getItemAtPosition(1));
        assertEquals("$170.50", ((TextView) controller.get().findViewById(R.id.total_amount_due)).getText().toString());

        server.stop(); // the restored list needs no server
        // After recreation the list must come back from saved state, since the server is already
        // stopped, and without a loading dialog.
        controller.recreate();
        BillableActivity activity = controller.get();
        ListView restored = activity.findViewById(android.R.id.list);
        waitUntil(() -> restored.getCount() == 6);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loadingTag"));

        restored.performItemClick(null, 1, 0); // the group header selects nothing
        assertFalse(activity.isFinishing());
        // Picking account 1002 finishes the activity with that account as its result.
        restored.performItemClick(null, positionOf(restored, 1002), 0);
        assertTrue(activity.isFinishing());
        Account chosen = shadowOf(activity).getResultIntent().getParcelableExtra("coop.nisc.android.core.Account");
        assertEquals(Long.valueOf(1002), chosen.getSummary().getId().getAcctNbr());
    }

    @Test
    public void tellsWhenAccountsCannotBeLoadedOrThereAreNone() throws Exception {
        signIn(MEMBER, PASSWORD);
        Host.accounts = new ArrayList<>();
        // An empty account list with the default configuration must bring up the no-accounts
        // dialog.
        Host.configuration = new BillableListFragment.Configuration.Builder().build();
        Host none = Robolectric.buildActivity(Host.class).setup().get();
        waitUntil(() -> dialogMessage(none, "noAccountsDialog") != null);
        assertEquals(none.getString(R.string.bill_pay_dialog_no_accounts), dialogMessage(none, "noAccountsDialog"));

        server.stop();
        // With the server stopped, BillableActivity cannot fetch accounts and must show the
        // generic no-internet message.
        BillableActivity offline = Robolectric.buildActivity(BillableActivity.class).setup().get();
        waitUntil(() -> dialogMessage(offline, BaseFragment.GENERIC_MESSAGE_TAG) != null);
        assertEquals(offline.getString(R.string.account_text_unable_to_get_accounts_no_internet), dialogMessage(offline, BaseFragment.GENERIC_MESSAGE_TAG));
    }

    @Test
    public void configurationTravelsAndFiltersPrepaidAndPaidAccounts() throws Exception {
        BillableListFragment.Configuration configuration = new BillableListFragment.Configuration.Builder()
                .showOnlyPayable(true).forceRefresh(false).alwaysShowList(false).showTags(false).build();
        // A parcel round trip checks that every flag survives: the builder set showOnlyPayable
        // true and the other four false, while includeInvoices, useInvoiceList and
        // showDuplicateAccounts are expected to be true and includePrepaid false.
        Parcel parcel = Parcel.obtain();
        configuration.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts where writing began.
        parcel.setDataPosition(0);
        BillableListFragment.Configuration copy = BillableListFragment.Configuration.CREATOR.createFromParcel(parcel);
        assertTrue(copy.showOnlyPayable && copy.includeInvoices && copy.useInvoiceList && copy.showDuplicateAccounts);
        assertFalse(copy.alwaysShowList || copy.showTags || copy.includePrepaid || copy.forceRefresh);

        signIn(MEMBER, PASSWORD);
        Gson gson = new Gson();
        // Template slots hold the account number, totalAmtDue and the prepaid flag; Gson's default
        // lenient parsing accepts the single quotes.
        String summary = "{'summary':{'id':{'acctNbr':%d,'custNbr':9,'provider':'coop1'},'totalAmtDue':%s,'accountBalance':0,'prepaid':%s},'detail':{'custName':'Kim'}}";
        Host.accounts = new ArrayList<>(Arrays.asList(
                gson.fromJson(String.format(summary, 1, "0", "true"), Account.class), // prepaid with nothing due
                gson.fromJson(String.format(summary, 2, "0", "false"), Account.class),
                gson.fromJson(String.format(summary, 3, "12.5", "false"), Account.class),
                gson.fromJson(String.format(summary, 4, "7", "false"), Account.class)));
        Host.configuration = configuration;
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ListView list = host.findViewById(android.R.id.list);
        // Only payable accounts remain: account 1 (prepaid, 0 due) and account 2 (0 due) are
        // dropped, leaving 3 and 4, whose dues of 12.5 and 7 make the $19.50 total.
        waitUntil(() -> list.getCount() == 4); // summary header, group header, accounts 3 and 4
        assertEquals("$19.50", ((TextView) host.findViewById(R.id.total_amount_due)).getText().toString());
        // Position 0 is the summary header and 1 the group header, so position 2 is account 3.
        list.performItemClick(null, 2, 0);
        assertEquals(Long.valueOf(3), host.selected.getSummary().getId().getAcctNbr());

        // a single entry is chosen at once and the single-pane host closes
        Host.accounts = new ArrayList<>(Host.accounts.subList(3, 4));
        Host.configuration = new BillableListFragment.Configuration.Builder().build();
        Host single = Robolectric.buildActivity(Host.class).setup().get();
        waitUntil(single::isFinishing);
        assertEquals(Long.valueOf(4), single.selected.getSummary().getId().getAcctNbr());
    }

    @Test
    public void listsInvoicesWithoutAccountsAndCustomersWithoutInvoiceList() throws Exception {
        // Replaces the running server with one whose first user has no accounts, then points the
        // directory URL at the new port before signing in.
        server.stop(); // the member keeps the invoices but has no accounts
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/data.json"))).getAsJsonObject();
        data.getAsJsonArray("providers").get(0).getAsJsonObject().getAsJsonArray("users").get(0).getAsJsonObject().add("accounts", new JsonArray());
        server = new StandInServer(data);
        context.getSharedPreferences("global", 0).edit().putString(CoopConfigurationProvider.DIRECTORY_URL, "http://localhost:" + server.start(0) + "/").apply();
        signIn(MEMBER, PASSWORD);
        BillableActivity activity = Robolectric.buildActivity(BillableActivity.class).setup().get();
        // Waits for either outcome so that the assertNull below decides which one happened,
        // instead of the wait hanging.
        waitUntil(() -> activity.isFinishing() || dialogMessage(activity, "noAccountsDialog") != null);
        assertNull(dialogMessage(activity, "noAccountsDialog"));
        Invoice chosen = shadowOf(activity).getResultIntent().getParcelableExtra("coop.nisc.android.core.Invoice");
        assertEquals("INV-1", chosen.getInvoiceNbr()); // the only entry is chosen at once

        Gson gson = new Gson();
        // Kim has one account with 7 due; Lou has a null invoice list.
        Host.accounts = new ArrayList<>(Arrays.asList(gson.fromJson("{'summary':{'id':{'acctNbr':4,'custNbr':9,'provider':'coop1'},'totalAmtDue':7,'accountBalance':7},'detail':{'custName':'Kim'}}", Account.class)));
        Host.customers = new ArrayList<>(Arrays.asList(gson.fromJson("{'id':'8','name':'Lou','invoices':null}", Customer.class)));
        Host.configuration = new BillableListFragment.Configuration.Builder().showOnlyPayable(true).alwaysShowList(false).build();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Reset after setup: the fragment received the list when the pane was created, and later
        // tests get an empty list.
        Host.customers = new ArrayList<>();
        ListView list = host.findViewById(android.R.id.list);
        // Two rows are expected, the first being Kim's group header.
        waitUntil(() -> list.getCount() == 2); // Lou, with nothing to pay, is left out
        assertEquals("Kim", list.getItemAtPosition(0));
    }
}
