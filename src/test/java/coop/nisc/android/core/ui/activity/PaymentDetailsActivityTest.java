/*
 * Runs the payment review screen against the test server in four cases: a card payment for one
 * account, a multi-account review with reconnection that is cancelled, a one-time payment with a
 * new bank account that is then stored, and a reconnect fee paid with the bill. Each test builds
 * the activity through pay, which passes accounts, receivable customers and the amount as intent
 * extras and waits until the expected number of payment methods is listed. Choosing a method opens
 * the review, and the tests wait for its Make payment button. Results are checked in the review's
 * text fields, the result code, the intents the activity starts, and what the server reports
 * afterwards.
 */
package coop.nisc.android.core.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Customer;
import coop.nisc.android.core.pojo.payment.NiscEAcct;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.provider.AccountProvider;
import coop.nisc.android.core.server.provider.BillingProvider;
import coop.nisc.android.core.ui.widget.CustomSwitch;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PaymentDetailsActivityTest extends AppTest {

    /**
     * Reads a view's text as a string; the id must belong to a TextView or the cast throws.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * methods is the payment-method count to wait for. The adapter may not be set yet when the
     * wait starts, so it is checked for null before its count. The lists are copied because the
     * extras take ArrayList.
     */
    private PaymentDetailsActivity pay(List<Account> accounts, List<Customer> customers, String amount, int methods) throws Exception {
        Intent intent = new Intent().putParcelableArrayListExtra("coop.nisc.android.core.AccountList", new ArrayList<>(accounts))
                .putParcelableArrayListExtra("coop.nisc.android.core.miscellaneousReceivableCustomerList", new ArrayList<>(customers))
                .putExtra("coop.nisc.android.core.PaymentAmount", amount);
        PaymentDetailsActivity activity = Robolectric.buildActivity(PaymentDetailsActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.payment_method_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == methods);
        return activity;
    }

    /** Taps Make payment and waits for the confirmation. */
    private static void submit(PaymentDetailsActivity activity) throws InterruptedException {
        // The paymentMade fragment is the signal that submission finished, so callers check server
        // state only after it appears.
        activity.findViewById(R.id.payment_review_make_payment_btn).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("paymentMade") != null);
    }

    @Test
    public void paysOneAccountByCardAfterACvvMistake() throws Exception {
        signIn(MEMBER, PASSWORD);
        List<Account> accounts = inject(AccountProvider.class).getAccountsByEmail(MEMBER);
        // Only the first account, 1001, is passed, and two payment methods are expected for it.
        PaymentDetailsActivity activity = pay(accounts.subList(0, 1), Collections.<Customer>emptyList(), "120.50", 2);
        ListView list = activity.findViewById(R.id.payment_method_list);
        // A null view is enough for the item click listener; position 0 is the stored card.
        list.performItemClick(null, 0, 0); // the Visa card
        waitUntil(() -> activity.findViewById(R.id.payment_review_make_payment_btn) != null);
        assertEquals("1001", text(activity, R.id.account));
        assertEquals("$120.50", text(activity, R.id.payment));
        // The card adds a convenience fee. The charged amount is 120.50 + 1.50 = 122.00, while
        // total due stays at the bill's 120.50.
        assertEquals("$1.50", text(activity, R.id.convenience_fee));
        assertEquals("$122.00", text(activity, R.id.payment_review_payment_amount));
        assertEquals("$120.50", text(activity, R.id.total_due));
        // A method already on file offers no option to store it, so that container is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.store_payment_method_cont).getVisibility());

        EditText cvv = activity.findViewById(R.id.payment_review_cvv);
        Button pay = activity.findViewById(R.id.payment_review_make_payment_btn);
        // A two-digit CVV is rejected with an error on the field, and the button stays enabled so
        // the user can correct it.
        cvv.setText("12");
        pay.performClick();
        assertNotNull(cvv.getError());
        assertTrue(pay.isEnabled());

        cvv.setText("123");
        pay.performClick();
        // With a valid CVV the button is disabled as soon as the payment is sent, before any
        // server answer arrives.
        assertFalse(pay.isEnabled());
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("paymentMade") != null);
        assertEquals(PaymentDetailsActivity.RESULT_PAYMENT_SUCCESS, shadowOf(activity).getResultCode());
        Account paid = inject(AccountProvider.class).getAccountsByEmail(MEMBER).get(0);
        // A zero balance on the server shows that the whole amount was applied; the home screen is
        // also flagged to refresh.
        assertEquals(0, paid.getSummary().getAccountBalance().signum());
        assertTrue(inject(PreferenceManager.class).getProviderPreferences().getBoolean(context.getString(R.string.pref_key_should_refresh_home), false));
    }

    @Test
    public void reviewsSeveralAccountsWithReconnectionAndCancels() throws Exception {
        signIn(MEMBER, PASSWORD);
        List<Account> accounts = inject(AccountProvider.class).getAccountsByEmail(MEMBER);
        List<Customer> customers = inject(BillingProvider.class).getMiscellaneousCustomers(MEMBER);
        // Passing all accounts plus the receivable customers lists three methods, against two for
        // a single account.
        PaymentDetailsActivity activity = pay(accounts, customers, "170.50", 3);

        // choose the disconnected water service for reconnection
        activity.findViewById(R.id.reconnect_button).performClick();
        // The reconnect button starts the reconnect list; the test answers that request directly,
        // naming the second account as the one to reconnect.
        Intent reconnect = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReconnectAccountListActivity.class.getName(), reconnect.getComponent().getClassName());
        shadowOf(activity).receiveResult(reconnect, android.app.Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(
                "coop.nisc.android.core.ReconnectedAccounts", new ArrayList<>(accounts.subList(1, 2))));

        ((ListView) activity.findViewById(R.id.payment_method_list)).performItemClick(null, 1, 0); // the bank account
        waitUntil(() -> activity.findViewById(R.id.payment_review_make_payment_btn) != null);
        // The label counts every item being paid, while the billable list opened below holds only
        // the two Account entries.
        assertEquals("3 accounts", text(activity, R.id.account));
        assertEquals("$195.50", text(activity, R.id.total_due)); // 120.50 + 35.00 + 15.00 due, 25.00 reconnect fee
        assertEquals("$25.00", text(activity, R.id.reconnect_fee));
        assertEquals("$35.00 is past due.", text(activity, R.id.past_due));
        // A stored bank account shows the stored-check disclaimer, filled with the provider's
        // name.
        assertEquals(activity.getString(R.string.bill_pay_text_stored_check_payment_disclaimer, "Example Electric Cooperative"),
                text(activity, R.id.disclaimer_language_check_text));

        // The accounts row opens the billable list with both accounts; the reconnect-fee row opens
        // the same kind of list, view-only, with just the reconnected account.
        activity.findViewById(R.id.accounts_container_clickable).performClick();
        Intent billable = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillableActivity.class.getName(), billable.getComponent().getClassName());
        assertEquals(2, billable.getParcelableArrayListExtra("coop.nisc.android.core.AccountList").size());
        activity.findViewById(R.id.reconnect_fee_total_accounts_cont_clickable).performClick();
        Intent viewOnly = shadowOf(activity).getNextStartedActivity();
        assertTrue(viewOnly.getBooleanExtra("viewOnly", false));
        assertEquals(1, viewOnly.getParcelableArrayListExtra("coop.nisc.android.core.AccountList").size());

        // Cancel sets its own result code and finishes the activity.
        activity.findViewById(R.id.payment_review_cancel_btn).performClick();
        assertEquals(PaymentDetailsActivity.RESULT_PAYMENT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paysOnceWithANewBankAccountAndStoresIt() throws Exception {
        signIn(MEMBER, PASSWORD);
        List<Account> accounts = inject(AccountProvider.class).getAccountsByEmail(MEMBER).subList(0, 1);
        PaymentDetailsActivity activity = pay(accounts, Collections.<Customer>emptyList(), "120.50", 2);
        EditText number = activity.findViewById(R.id.new_method_number);
        // Use is pressed first with an empty number, so the number field shows a validation error.
        activity.findViewById(R.id.new_method_button).performClick();
        activity.findViewById(R.id.new_method_use_button).performClick();
        assertNotNull(number.getError());
        ((RadioGroup) activity.findViewById(R.id.new_method_type)).getChildAt(4).performClick(); // bank account
        number.setText("987654321");
        activity.findViewById(R.id.new_method_use_button).performClick();
        waitUntil(() -> activity.findViewById(R.id.payment_review_make_payment_btn) != null);
        // A bank account needs no CVV, and a newly entered method can be stored, so the store
        // switch is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.payment_review_cvv_cont).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.store_payment_method_cont).getVisibility());
        // Before storing is chosen, the disclaimer is the one-time text with a $30.00 fee; turning
        // the switch on replaces it with the storing text for the same fee.
        assertEquals(activity.getString(R.string.bill_pay_text_one_time_check_disclaimer_with_fee, "Example Electric Cooperative", "$30.00"),
                text(activity, R.id.disclaimer_language_check_text));
        ((CustomSwitch) activity.findViewById(R.id.store_payment_method_switch)).setChecked(true);
        assertEquals(activity.getString(R.string.bill_pay_text_one_time_check_payment_with_storing_selected_disclaimer_with_fee, "Example Electric Cooperative", "$30.00"),
                text(activity, R.id.disclaimer_language_check_text));
        submit(activity);
        // The new method comes back as the third for the account, after the two already on file.
        // Its mask shows only the last four digits, and storing gives it a gateway record id.
        NiscEAcct stored = inject(BillingProvider.class).getPaymentMethods(accounts).get(2);
        assertEquals("*****4321", stored.getAccount().getMaskedNbr());
        assertNotNull(stored.getGatewayRecordId());
    }

    @Test
    public void paysTheReconnectFeeWithTheBill() throws Exception {
        signIn(MEMBER, PASSWORD);
        List<Account> water = inject(AccountProvider.class).getAccountsByEmail(MEMBER).subList(1, 2);
        // Only the second account is passed, with 35.00 due and one method listed.
        PaymentDetailsActivity activity = pay(water, Collections.<Customer>emptyList(), "35.00", 1);
        activity.findViewById(R.id.reconnect_button).performClick();
        // The reconnect answer names that same account, so its fee is added to the payment.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("coop.nisc.android.core.ReconnectedAccounts", new ArrayList<>(water)));
        ((ListView) activity.findViewById(R.id.payment_method_list)).performItemClick(null, 0, 0);
        waitUntil(() -> activity.findViewById(R.id.payment_review_make_payment_btn) != null);
        assertEquals("$60.00", text(activity, R.id.payment)); // 35.00 due, 25.00 reconnect fee
        ((EditText) activity.findViewById(R.id.payment_review_cvv)).setText("1234");
        submit(activity);
        Account paid = inject(AccountProvider.class).getAccountsByEmail(MEMBER).get(1);
        // After payment the server reports isDnp as false and a zero balance for the account.
        assertFalse(paid.getSummary().isDnp());
        assertEquals(0, paid.getSummary().getAccountBalance().signum());
    }
}
