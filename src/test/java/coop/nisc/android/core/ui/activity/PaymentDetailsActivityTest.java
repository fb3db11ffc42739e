package coop.nisc.android.core.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Customer;
import coop.nisc.android.core.pojo.payment.NiscEAcct;
import coop.nisc.android.core.pojo.payment.ScheduledDate;
import coop.nisc.android.core.server.provider.AccountProvider;
import coop.nisc.android.core.server.provider.BillingProvider;
import coop.nisc.android.core.ui.fragment.PaymentReviewFragment;
import coop.nisc.android.core.ui.widget.CustomSwitch;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PaymentDetailsActivityTest extends AppTest {

    /** Hosts the review of a method that is not stored yet, and keeps whether cancel was tapped. */
    public static class ReviewHost extends BaseSinglePaneActivity implements PaymentReviewFragment.PaymentReviewButtonListener {
        static ArrayList<Account> accounts;
        static NiscEAcct method;
        boolean cancelled;

        @Override
        protected Fragment onCreatePane() {
            return PaymentReviewFragment.newInstance(accounts, new ArrayList<Customer>(), method, null,
                    false, "35.00", null, new ArrayList<Account>());
        }

        @Override
        public void cancelButtonClicked() {
            cancelled = true;
        }

        @Override
        public void makePaymentButtonClicked(ArrayList<Account> accounts, ArrayList<Customer> customers, NiscEAcct paymentMethod, BigDecimal paymentAmount,
                                             ScheduledDate paymentDate, Map<Account, BigDecimal> payments, String cvvCode, boolean storeAcctInfo, ArrayList<Account> reconnectedAccounts) {
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private PaymentDetailsActivity pay(List<Account> accounts, List<Customer> customers, String amount, int methods) throws Exception {
        Intent intent = new Intent().putParcelableArrayListExtra("coop.nisc.android.core.AccountList", new ArrayList<>(accounts))
                .putParcelableArrayListExtra("coop.nisc.android.core.miscellaneousReceivableCustomerList", new ArrayList<>(customers))
                .putExtra("coop.nisc.android.core.PaymentAmount", amount);
        PaymentDetailsActivity activity = Robolectric.buildActivity(PaymentDetailsActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.payment_method_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == methods);
        return activity;
    }

    @Test
    public void paysOneAccountByCardAfterACvvMistake() throws Exception {
        signIn(MEMBER, PASSWORD);
        List<Account> accounts = inject(AccountProvider.class).getAccountsByEmail(MEMBER);
        PaymentDetailsActivity activity = pay(accounts.subList(0, 1), Collections.<Customer>emptyList(), "120.50", 2);
        ListView list = activity.findViewById(R.id.payment_method_list);
        list.performItemClick(null, 0, 0); // the Visa card
        waitUntil(() -> activity.findViewById(R.id.payment_review_make_payment_btn) != null);
        assertEquals("1001", text(activity, R.id.account));
        assertEquals("$120.50", text(activity, R.id.payment));
        assertEquals("$1.50", text(activity, R.id.convenience_fee));
        assertEquals("$122.00", text(activity, R.id.payment_review_payment_amount));
        assertEquals("$120.50", text(activity, R.id.total_due));
        assertEquals(View.GONE, activity.findViewById(R.id.store_payment_method_cont).getVisibility());

        EditText cvv = activity.findViewById(R.id.payment_review_cvv);
        Button pay = activity.findViewById(R.id.payment_review_make_payment_btn);
        cvv.setText("12");
        pay.performClick();
        assertNotNull(cvv.getError());
        assertTrue(pay.isEnabled());

        cvv.setText("123");
        pay.performClick();
        assertFalse(pay.isEnabled());
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("paymentMade") != null);
        assertEquals(PaymentDetailsActivity.RESULT_PAYMENT_SUCCESS, shadowOf(activity).getResultCode());
        Account paid = inject(AccountProvider.class).getAccountsByEmail(MEMBER).get(0);
        assertEquals(0, paid.getSummary().getAccountBalance().signum());
    }

    @Test
    public void reviewsSeveralAccountsWithReconnectionAndCancels() throws Exception {
        signIn(MEMBER, PASSWORD);
        List<Account> accounts = inject(AccountProvider.class).getAccountsByEmail(MEMBER);
        List<Customer> customers = inject(BillingProvider.class).getMiscellaneousCustomers(MEMBER);
        PaymentDetailsActivity activity = pay(accounts, customers, "170.50", 3);

        // choose the disconnected water service for reconnection
        activity.findViewById(R.id.reconnect_button).performClick();
        Intent reconnect = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReconnectAccountListActivity.class.getName(), reconnect.getComponent().getClassName());
        shadowOf(activity).receiveResult(reconnect, android.app.Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(
                "coop.nisc.android.core.ReconnectedAccounts", new ArrayList<>(accounts.subList(1, 2))));

        ((ListView) activity.findViewById(R.id.payment_method_list)).performItemClick(null, 1, 0); // the bank account
        waitUntil(() -> activity.findViewById(R.id.payment_review_make_payment_btn) != null);
        assertEquals("3 accounts", text(activity, R.id.account));
        assertEquals("$195.50", text(activity, R.id.total_due)); // 120.50 + 35.00 + 15.00 due, 25.00 reconnect fee
        assertEquals("$25.00", text(activity, R.id.reconnect_fee));
        assertEquals("$35.00 is past due.", text(activity, R.id.past_due));
        assertEquals(activity.getString(R.string.bill_pay_text_stored_check_payment_disclaimer, "Example Electric Cooperative"),
                text(activity, R.id.disclaimer_language_check_text));

        activity.findViewById(R.id.accounts_container_clickable).performClick();
        Intent billable = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillableActivity.class.getName(), billable.getComponent().getClassName());
        assertEquals(2, billable.getParcelableArrayListExtra("coop.nisc.android.core.AccountList").size());
        activity.findViewById(R.id.reconnect_fee_total_accounts_cont_clickable).performClick();
        Intent viewOnly = shadowOf(activity).getNextStartedActivity();
        assertTrue(viewOnly.getBooleanExtra("viewOnly", false));
        assertEquals(1, viewOnly.getParcelableArrayListExtra("coop.nisc.android.core.AccountList").size());

        activity.findViewById(R.id.payment_review_cancel_btn).performClick();
        assertEquals(PaymentDetailsActivity.RESULT_PAYMENT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storingANewBankAccountChangesTheDisclaimer() throws Exception {
        signIn(MEMBER, PASSWORD);
        ReviewHost.accounts = new ArrayList<>(inject(AccountProvider.class).getAccountsByEmail(MEMBER).subList(1, 2));
        ReviewHost.method = inject(BillingProvider.class).getPaymentMethods(inject(AccountProvider.class).getAccountsByEmail(MEMBER)).get(1);
        ReviewHost host = Robolectric.buildActivity(ReviewHost.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, host.findViewById(R.id.payment_review_cvv_cont).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.store_payment_method_cont).getVisibility());
        assertEquals(host.getString(R.string.bill_pay_text_one_time_check_disclaimer_with_fee, "Example Electric Cooperative", "$30.00"),
                text(host, R.id.disclaimer_language_check_text));
        ((CustomSwitch) host.findViewById(R.id.store_payment_method_switch)).setChecked(true);
        assertEquals(host.getString(R.string.bill_pay_text_one_time_check_payment_with_storing_selected_disclaimer_with_fee, "Example Electric Cooperative", "$30.00"),
                text(host, R.id.disclaimer_language_check_text));
        host.findViewById(R.id.payment_review_cancel_btn).performClick();
        assertTrue(host.cancelled);
    }
}
