/*
 * Exercises copying and cancelling auto-pay across a member's accounts, and managing payment
 * methods from the settings screen, using the SettingsScreens helpers. account and autoPay read
 * the repository and BillingProvider directly, so every UI step is checked against the stored
 * payment state rather than against what the screen shows. The copy path runs from the success
 * screen to the account list and back: the list answers with 708 and the ticked accounts, and the
 * success screen passes that result on and finishes. Cancel mode removes auto-pay only from ticked
 * accounts that have it, and backing out answers 707 with the original method.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import coop.nisc.android.core.R;
import coop.nisc.android.core.database.repository.AccountRepository;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.payment.AutoPayChangeType;
import coop.nisc.android.core.pojo.payment.NiscEAcct;
import coop.nisc.android.core.pojo.payment.ScheduledPayment;
import coop.nisc.android.core.server.provider.BillingProvider;
import coop.nisc.android.core.ui.adapter.AccountAndPaymentAdapter;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class AutoPayCopyTest extends SettingsScreens {
    /**
     * This is a linear search that returns null when no account has the number; List.of in autoPay
     * would then throw NullPointerException.
     */
    private Account account(long number) {
        for (Account a : inject(AccountRepository.class).getAccounts(null)) if (a.getSummary().getId().getAcctNbr() == number) return a;
        return null;
    }

    /**
     * The result map is keyed by account number, and the tests expect an empty list, not null, for
     * an account without auto-pay.
     */
    private List<NiscEAcct> autoPay(long number) throws Exception {
        return inject(BillingProvider.class).getRecurringPaymentMethods(List.of(account(number))).get(number);
    }

    /** Ticks the row of the account in the copy/cancel list. */
    private void tick(ListView list, long number) throws InterruptedException {
        // Only AccountAndPayment items can match, and a matching row is clicked through
        // getChildAt(i), which assumes every row is laid out as a child, as openList waits for.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AccountAndPaymentAdapter.AccountAndPayment && ((AccountAndPaymentAdapter.AccountAndPayment) item).getAccount().getSummary().getId().getAcctNbr() == number) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        waitUntil(() -> true);
    }

    private AutoPayCopyAccountListActivity openList(Intent intent) throws InterruptedException {
        AutoPayCopyAccountListActivity list = launch(AutoPayCopyAccountListActivity.class, intent.setClass(context, AutoPayCopyAccountListActivity.class));
        // openList waits for both the adapter type and four laid-out rows, so tick can address
        // rows by position.
        waitUntil(() -> ((ListView) list.findViewById(android.R.id.list)).getAdapter() instanceof AccountAndPaymentAdapter && ((ListView) list.findViewById(android.R.id.list)).getChildCount() == 4);
        return list;
    }

    @Test
    public void successOffersCopyThenCopiesToTheTickedAccount() throws Exception {
        signInWithAccounts();
        NiscEAcct method = autoPay(1001).get(0);
        // The Parcelable cast selects the putExtra overload that stores the account as a
        // Parcelable.
        AutoPaySuccessActivity success = launch(AutoPaySuccessActivity.class, new Intent(context, AutoPaySuccessActivity.class)
                .putExtra("coop.nisc.android.core.autoPayChangeType", AutoPayChangeType.ADD).putExtra("coop.nisc.android.core.Account", (android.os.Parcelable) account(1001))
                .putExtra("coop.nisc.android.core.NiscEAcct", method));
        // The question text is filled after launch, so the test waits for it before reading the
        // message.
        waitUntil(() -> ((TextView) success.findViewById(R.id.question)).length() > 0);
        assertEquals("Auto pay is now enabled for account #1001.\n\nYour card will be charged on each due date.", ((TextView) success.findViewById(R.id.message)).getText().toString());
        Intent copy = tap(success, R.id.auto_pay_success_yes);
        assertTrue(copy.getBooleanExtra("coop.nisc.android.core.isCopyingEft", false));

        AutoPayCopyAccountListActivity list = openList(copy);
        assertEquals("Copy Auto Pay", list.getTitle().toString());
        ListView rows = list.findViewById(android.R.id.list);
        assertFalse(list.findViewById(R.id.continue_button).isEnabled()); // nothing ticked, nothing to save
        tick(rows, 1003);
        tap(list, R.id.continue_button);
        waitUntil(() -> dialog(list, "successTag") != null);
        // 1003 now carries 1001's gateway record, and 1002, which was never ticked, still has
        // none.
        assertEquals("GW-77", autoPay(1003).get(0).getGatewayRecordId());
        assertTrue(autoPay(1002).isEmpty());
        list.messageDialogDismissed("successTag");
        // The list answers 708 with an account list holding only the one ticked account.
        assertEquals(708, shadowOf(list).getResultCode());
        assertEquals(1, ((List<?>) shadowOf(list).getResultIntent().getSerializableExtra("coop.nisc.android.core.AccountList")).size());
        shadowOf(success).receiveResult(copy, 708, shadowOf(list).getResultIntent()); // the chain closes with the list's answer
        assertEquals(708, shadowOf(success).getResultCode());
        assertTrue(success.isFinishing());
    }

    @Test
    public void cancelsAutoPayOnlyWhereThereIsOne() throws Exception {
        signInWithAccounts();
        NiscEAcct method = autoPay(1001).get(0);
        NiscEAcct target = autoPay(1001).get(0);
        // The copy is sent to account 1003 under customer 502 directly through BillingProvider, so
        // 1003 has an auto-pay to cancel.
        target.setAccountNbr("1003");
        target.setCustomerNbr("502");
        inject(BillingProvider.class).copyAutoPayMethod("GW-77", false, List.of(target));
        // isCopyingEft false opens the list in cancel mode, as its title below shows.
        Intent intent = new Intent().putExtra("coop.nisc.android.core.isCopyingEft", false)
                .putExtra("coop.nisc.android.core.Account", (android.os.Parcelable) account(1001)).putExtra("coop.nisc.android.core.NiscEAcct", method);
        AutoPayCopyAccountListActivity list = openList(intent);
        assertEquals("Cancel Auto Pay", list.getTitle().toString());
        ListView rows = list.findViewById(android.R.id.list);
        tick(rows, 1002); // no auto-pay there: the row cannot be ticked
        assertFalse(list.findViewById(R.id.continue_button).isEnabled());
        tick(rows, 1003);
        tap(list, R.id.continue_button);
        waitUntil(() -> dialog(list, "successTag") != null);
        // Only the ticked account loses its auto-pay; 1001 keeps its single method.
        assertTrue(autoPay(1003).isEmpty());
        assertEquals(1, autoPay(1001).size());

        // The same intent opens a fresh list; its cancel button answers 707 and hands back the
        // method it was given.
        AutoPayCopyAccountListActivity backedOut = openList(intent);
        tap(backedOut, R.id.cancel_button);
        assertEquals(707, shadowOf(backedOut).getResultCode());
        assertEquals("GW-77", ((NiscEAcct) shadowOf(backedOut).getResultIntent().getParcelableExtra("coop.nisc.android.core.NiscEAcct")).getGatewayRecordId());
    }

    @Test
    public void managesMethodsScheduledPaymentsAndAutoPayFromSettings() throws Exception {
        signInWithAccounts();
        ManagePaymentMethodsActivity activity = fromRow(SettingsActivity.class, R.id.stored_payment_accounts, ManagePaymentMethodsActivity.class);
        ListView list = activity.findViewById(R.id.payment_list);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(11, list.getAdapter().getCount()); // 3 methods, 2 scheduled (one a group), 3 accounts, under headers
        assertEquals("American Express *0005", ((TextView) list.getAdapter().getView(3, null, list)).getText().toString());
        // Only a scheduled payment with no group is tapped; confirming its cancel dialog must drop
        // one row, from 11 to 10.
        tapRow(list, item -> item instanceof ScheduledPayment && ((ScheduledPayment) item).getGroupId() == null);
        yes(dialog(activity, "cancelScheduled").getDialog());
        waitUntil(() -> list.getAdapter().getCount() == 10);

        tapRow(list, accountRow(1002)); // no auto-pay: the stored methods are offered
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Choosing a stored method starts ConfirmAutomaticBillingActivity for result with request
        // code 100; the test launches that intent itself and passes its result back by hand.
        ShadowActivity.IntentForResult confirm = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, confirm.requestCode);
        ConfirmAutomaticBillingActivity confirming = launch(ConfirmAutomaticBillingActivity.class, confirm.intent);
        tap(confirming, R.id.confirm_button);
        waitUntil(confirming::isFinishing);
        // The forwarded result makes the settings screen open AutoPaySuccessActivity with ADD, and
        // 1002's new method is stored with payment app code REC.
        shadowOf(activity).receiveResult(confirm.intent, shadowOf(confirming).getResultCode(), shadowOf(confirming).getResultIntent());
        Intent added = shadowOf(activity).getNextStartedActivity();
        assertOpens(AutoPaySuccessActivity.class, added);
        assertEquals(AutoPayChangeType.ADD, added.getSerializableExtra("coop.nisc.android.core.autoPayChangeType"));
        assertEquals("REC", autoPay(1002).get(0).getPaymentAppCd());
        shadowOf(activity).receiveResult(confirm.intent, 12, null); // cancelled further on: nothing changes
        assertNull(shadowOf(activity).getNextStartedActivity());

        tapRow(list, accountRow(1001)); // its auto-pay can be turned off, after the stored methods
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // Turning auto-pay off completes only after the screen has started, so the test waits for
        // the next activity before checking for REMOVE and an empty 1001.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AutoPayChangeType.REMOVE, shadowOf(activity).getNextStartedActivity().getSerializableExtra("coop.nisc.android.core.autoPayChangeType"));
        assertTrue(autoPay(1001).isEmpty());
    }
}
