/*
 * Tests two account flows. The first is the reconnect chooser, which returns the accounts the
 * member tapped, or in view-only mode returns an empty cancelled result. The second is auto-pay
 * confirmation, which turns a stored card into a recurring method, returns it stamped with account
 * and user fields, and passes on only some payment results. The reconnect helper builds the
 * chooser and taps its second row, so every call selects the same account.
 */
package coop.nisc.android.core.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.payment.NiscEAcct;
import coop.nisc.android.core.server.provider.AccountProvider;
import coop.nisc.android.core.server.provider.BillingProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ReconnectAndAutoPayTest extends AppTest {

    /**
     * Starts the chooser with the given accounts and an empty list of already reconnected
     * accounts. It then taps the second of the two rows, which makes accounts.get(1) the
     * selection.
     */
    private ReconnectAccountListActivity reconnect(ArrayList<Account> accounts, boolean viewOnly) throws Exception {
        Intent intent = new Intent().putParcelableArrayListExtra("coop.nisc.android.core.AccountList", accounts)
                .putParcelableArrayListExtra("coop.nisc.android.core.ReconnectedAccounts", new ArrayList<Account>())
                .putExtra("viewOnly", viewOnly);
        ReconnectAccountListActivity activity = Robolectric.buildActivity(ReconnectAccountListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.reconnected_accounts_list);
        // The RecyclerView binds its rows after setup, so the test polls until both exist.
        waitUntil(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        waitUntil(() -> true);
        return activity;
    }

    @Test
    public void choosesAccountsToReconnectAndReturnsThem() throws Exception {
        signIn(MEMBER, PASSWORD);
        ArrayList<Account> accounts = new ArrayList<>(inject(AccountProvider.class).getAccountsByEmail(MEMBER));
        ReconnectAccountListActivity activity = reconnect(accounts, false);
        activity.findViewById(R.id.save_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<Account> chosen = shadow.getResultIntent().getParcelableArrayListExtra("coop.nisc.android.core.ReconnectedAccounts");
        // Only the tapped account comes back, in a one-element list.
        assertEquals(Collections.singletonList(accounts.get(1)), chosen);

        // view only: no save, "Back", taps change nothing
        ReconnectAccountListActivity viewOnly = reconnect(accounts, true);
        assertEquals(View.GONE, viewOnly.findViewById(R.id.save_button).getVisibility());
        Button close = viewOnly.findViewById(R.id.close_button);
        assertEquals("Back", close.getText().toString());
        close.performClick();
        // Closing in view-only mode cancels, and the row tap made in the helper is not returned.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewOnly).getResultCode());
        assertTrue(shadowOf(viewOnly).getResultIntent().<Account>getParcelableArrayListExtra("coop.nisc.android.core.ReconnectedAccounts").isEmpty());
        assertTrue(viewOnly.isFinishing());
    }

    @Test
    public void turnsOnAutoPayAndPassesOnPaymentResults() throws Exception {
        signIn(MEMBER, PASSWORD);
        // The member's second account, account 1002 as the stamped card below shows.
        Account account = inject(AccountProvider.class).getAccountsByEmail(MEMBER).get(1);
        List<Account> one = Collections.singletonList(account);
        // The first stored payment method for that single account is the one auto-pay is turned on
        // with.
        NiscEAcct card = inject(BillingProvider.class).getPaymentMethods(one).get(0);
        // The cast picks the Parcelable overload of putExtra for the account.
        Intent intent = new Intent().putExtra("coop.nisc.android.core.Account", (android.os.Parcelable) account).putExtra("coop.nisc.android.core.NiscEAcct", card);
        ConfirmAutomaticBillingActivity activity = Robolectric.buildActivity(ConfirmAutomaticBillingActivity.class, intent).setup().get();
        assertEquals("Manage auto-pay", activity.getTitle().toString());
        assertEquals("Processing…", activity.getProgressDialogMsg());

        activity.findViewById(R.id.confirm_button).performClick();
        // Confirmation saves on the server before the activity finishes, so the test polls.
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The returned card carries the fields confirmation filled in; the following asserts check
        // each of them.
        NiscEAcct stamped = shadowOf(activity).getResultIntent().getParcelableExtra("coop.nisc.android.core.NiscEAcct");
        assertEquals("REC", stamped.getPaymentAppCd());
        assertEquals("1002", stamped.getAccountNbr());
        assertEquals("501", stamped.getStoredRefCustomerNbr());
        assertEquals("MOB", stamped.getUserName());
        assertEquals("A", stamped.getAccount().getCreditCardCode());
        // Recurring methods come back keyed by account number, and 1002 now lists the card under
        // its masked number.
        NiscEAcct stored = inject(BillingProvider.class).getRecurringPaymentMethods(one).get(1002L).get(0);
        assertEquals("REC", stored.getPaymentAppCd());
        assertEquals("***********0005", stored.getAccount().getMaskedNbr());
        List<NiscEAcct> electric = inject(BillingProvider.class).getRecurringPaymentMethods(inject(AccountProvider.class).getAccountsByEmail(MEMBER)).get(1001L);
        // Copying the new method to the member's other account, 1001, reports one copy made.
        assertEquals(Integer.valueOf(1), inject(BillingProvider.class).copyAutoPayMethod(stored.getGatewayRecordId(), false, electric)); // copied to 1001

        ConfirmAutomaticBillingActivity again = Robolectric.buildActivity(ConfirmAutomaticBillingActivity.class, intent).setup().get();
        // A result code of 11 for request 100 leaves the activity open.
        again.onActivityResult(100, 11, null); // failed: only logged
        assertFalse(again.isFinishing());
        again.onActivityResult(100, 12, null);
        // A result code of 12 becomes the activity's own result, and the activity finishes.
        assertEquals(12, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }
}
