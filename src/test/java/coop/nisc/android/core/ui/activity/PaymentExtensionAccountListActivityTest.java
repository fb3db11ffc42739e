/*
 * Checks the list of accounts offered for payment extensions. Each account row shows its
 * extension, its eligibility or its ineligibility. Tapping a row opens details, a terms dialog, or
 * nothing, and accepting the terms leads to the create screen, whose result makes the list reload.
 * A second test feeds hand-built accounts and extensions parsed by Gson to check that installments
 * for different services on one due date merge into one. A third rebuilds the activity from saved
 * instance state with the server stopped. The helpers read a row's detail text and click a row by
 * position.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import coop.nisc.android.core.R;
import coop.nisc.android.core.database.repository.AccountRepository;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.payment.PaymentExtension;
import coop.nisc.android.core.pojo.payment.PaymentExtensionInstallment;
import coop.nisc.android.core.server.provider.BillingProvider;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class PaymentExtensionAccountListActivityTest extends SettingsScreens {
    /**
     * Rows are read through getChildAt, so positions count customer headers as well as accounts,
     * and only rows already laid out can be read.
     */
    private static String detail(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.account_detail)).getText().toString();
    }

    private static void click(ListView list, int position) throws InterruptedException {
        list.performItemClick(list.getChildAt(position), position, position);
        waitUntil(() -> true);
    }

    @Test
    public void viewsExtensionsAndAsksForOneAfterTheTerms() throws Exception {
        signInWithAccounts();
        PaymentExtensionAccountListActivity activity = launch(PaymentExtensionAccountListActivity.class, new Intent(context, PaymentExtensionAccountListActivity.class)
                .putParcelableArrayListExtra("coop.nisc.android.core.AccountList", inject(AccountRepository.class).getAccounts(null))
                .putParcelableArrayListExtra("coop.nisc.android.core.paymentExtensions", inject(BillingProvider.class).getPaymentExtensions()));
        ListView list = activity.findViewById(android.R.id.list);
        // Five rows: two customer headers and three accounts. Position 1 is 1001, position 2 is
        // 1002 and position 4 is 1003.
        waitUntil(() -> list.getChildCount() == 5);
        assertEquals("Payment extended to 2027-01-15", detail(list, 1));
        assertEquals("Eligible for a payment extension", detail(list, 2));
        assertEquals("Not eligible for a payment extension", detail(list, 4)); // no balance
        ShadowActivity shadow = shadowOf(activity);
        // An ineligible account starts no activity.
        click(list, 4);
        assertNull(shadow.getNextStartedActivity());

        // An account that already has an extension opens the detail screen, which the test
        // launches from the recorded intent to read its installment text.
        click(list, 1);
        PaymentExtensionDetailActivity details = launch(PaymentExtensionDetailActivity.class, shadow.getNextStartedActivity());
        assertTrue(((TextView) details.findViewById(R.id.payment_extension_installments)).getText().toString().endsWith("E: $60.00 due"));

        // An eligible account first shows the terms. Declining starts nothing; accepting starts
        // the create screen with the amount due, 35.00.
        click(list, 2);
        press(dialog(activity, "TermsAndConditionsDialogFragment").getDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadow.getNextStartedActivity());
        click(list, 2);
        press(dialog(activity, "TermsAndConditionsDialogFragment").getDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent create = shadow.getNextStartedActivity();
        assertEquals("35.00", create.getStringExtra("coop.nisc.android.core.PaymentAmount"));
        CreatePaymentExtensionActivity creating = launch(CreatePaymentExtensionActivity.class, create);
        // The prompt text sits in the first child of the create button's parent and must name the
        // amount.
        assertTrue(((TextView) ((ViewGroup) creating.findViewById(R.id.payment_extension_create).getParent()).getChildAt(0)).getText().toString().contains(" $35.00 "));
        tap(creating, R.id.payment_extension_create);
        waitUntil(creating::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(creating).getResultCode());
        // The server now holds two extensions, one more than before.
        assertEquals(2, inject(BillingProvider.class).getPaymentExtensions().size());

        // The list receives the create screen's success, reloads so row 2 shows the new extension,
        // and sets RESULT_OK as its own result.
        shadow.receiveResult(create, Activity.RESULT_OK, null);
        waitUntil(() -> list.getChildCount() == 5 && detail(list, 2).startsWith("Payment extended to"));
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void collapsesOneInstallmentPerServiceOnADate() throws Exception {
        signInWithAccounts();
        Gson gson = new Gson();
        // A JSON template for an account; both accounts share number 1001 and customer 501 and
        // differ only in the provider filled into %s, E or W.
        String account = "{'summary':{'id':{'acctNbr':1001,'custNbr':501,'provider':'%s'}},'detail':{'custName':'Pat'}}";
        ArrayList<Account> accounts = new ArrayList<>(List.of(gson.fromJson(String.format(account, "E"), Account.class), gson.fromJson(String.format(account, "W"), Account.class)));
        // Both installments fall on the same due date, one per service, so they are expected to
        // merge into one entry.
        ArrayList<PaymentExtension> extensions = new ArrayList<>(List.of(gson.fromJson("{'accountNumber':'1001','installments':["
                + "{'typeService':'E','dueDate':1,'extensionAmount':5,'billedAmount':1,'paidAmount':0},"
                + "{'typeService':'W','dueDate':1,'extensionAmount':3,'billedAmount':1,'paidAmount':1}]}", PaymentExtension.class)));
        PaymentExtensionAccountListActivity activity = launch(PaymentExtensionAccountListActivity.class, new Intent(context, PaymentExtensionAccountListActivity.class)
                .putParcelableArrayListExtra("coop.nisc.android.core.AccountList", accounts).putParcelableArrayListExtra("coop.nisc.android.core.paymentExtensions", extensions));
        ListView list = activity.findViewById(android.R.id.list);
        waitUntil(() -> list.getChildCount() == 2); // the account once, under its customer
        click(list, 1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The detail intent carries both service codes in account order.
        assertEquals(List.of("E", "W"), details.getStringArrayListExtra("coop.nisc.android.core.services"));
        List<PaymentExtensionInstallment> merged = details.<PaymentExtension>getParcelableArrayListExtra("coop.nisc.android.core.paymentExtensions").get(0).getInstallments();
        assertEquals("All services", merged.get(0).getTypeService());
        assertEquals(1, merged.size());
        // compareTo is used because BigDecimal.equals also compares scale, so 9 and 9.00 would
        // differ.
        assertEquals(0, new BigDecimal("9").compareTo(merged.get(0).getAmountDue()));
    }

    @Test
    public void bindsTheSavedListWhenStartedAnewFromItsState() throws Exception {
        signInWithAccounts();
        Intent intent = new Intent(context, PaymentExtensionAccountListActivity.class)
                .putParcelableArrayListExtra("coop.nisc.android.core.AccountList", inject(AccountRepository.class).getAccounts(null))
                .putParcelableArrayListExtra("coop.nisc.android.core.paymentExtensions", inject(BillingProvider.class).getPaymentExtensions());
        // setup runs the activity through create, start and resume; its state is saved only after
        // the list shows all five rows.
        ActivityController<PaymentExtensionAccountListActivity> first = Robolectric.buildActivity(PaymentExtensionAccountListActivity.class, intent).setup();
        ListView shown = first.get().findViewById(android.R.id.list);
        waitUntil(() -> shown.getChildCount() == 5);
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);

        server.stop(); // the process is gone: a new activity, new view models, only the saved state
        // setup(saved) hands the bundle to the new activity as saved state. With the server
        // stopped, the rows can come only from that state and the intent.
        ListView list = Robolectric.buildActivity(PaymentExtensionAccountListActivity.class, intent).setup(saved).get().findViewById(android.R.id.list);
        waitUntil(() -> list.getChildCount() == 5);
        assertEquals("Eligible for a payment extension", detail(list, 2));
    }
}
