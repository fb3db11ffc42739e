/*
 * Collects how to pay and submits the payment. onCreate offers two ways to pay: the stored methods
 * loaded through PaymentsViewModel, or a form for a new card or bank account. It also offers a
 * button to pick disconnected services to reconnect. Choosing a method hides that panel and shows
 * PaymentReviewFragment with the total. The review then calls back here to cancel or to pay.
 * Paying builds a PaymentRequest and sends it from a background task, then sets the result code
 * and shows a dialog.
 */
package coop.nisc.android.core.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.lifecycle.ViewModelProvider;

import coop.nisc.android.core.R;
import coop.nisc.android.core.concurrent.NiscAsyncTask;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Customer;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Invoice;
import coop.nisc.android.core.pojo.payment.CreditCardType;
import coop.nisc.android.core.pojo.payment.NiscEAcct;
import coop.nisc.android.core.pojo.payment.PaymentAccount;
import coop.nisc.android.core.pojo.payment.PaymentRequest;
import coop.nisc.android.core.pojo.payment.ScheduledDate;
import coop.nisc.android.core.server.provider.BillingProvider;
import coop.nisc.android.core.ui.fragment.PaymentReviewFragment;
import coop.nisc.android.core.util.UtilAccount;
import coop.nisc.android.core.util.UtilCurrency;
import coop.nisc.android.core.util.UtilPayment;
import coop.nisc.android.core.viewmodel.LoadableResourceObserver;
import coop.nisc.android.core.viewmodel.PaymentsViewModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * Pays the accounts and invoices it is given (extras .AccountList,
 * .miscellaneousReceivableCustomerList, .PaymentAmount, and .Payments for amounts per account):
 * the member picks a stored payment method or enters a card or bank account for this payment, may
 * choose services to reconnect (their fees are paid with the rest), reviews and pays. A payment
 * made asks Home to reload. Results: 10 paid, 11 failed, 12 cancelled.
 */
public class PaymentDetailsActivity extends BaseActivity implements PaymentReviewFragment.PaymentReviewButtonListener {
    /**
     * These result codes sit above RESULT_FIRST_USER, so they never clash with the platform's
     * RESULT_OK or RESULT_CANCELED.
     */
    public static final int RESULT_PAYMENT_SUCCESS = 10;
    public static final int RESULT_PAYMENT_FAILED = 11;
    public static final int RESULT_PAYMENT_CANCELED = 12;
    private static final int RECONNECT_REQUEST = 1;
    /**
     * This key carries the reconnect picks in saved state, and both to and from
     * ReconnectAccountListActivity.
     */
    private static final String RECONNECTED = "coop.nisc.android.core.ReconnectedAccounts";

    private ArrayList<Account> accounts;
    private ArrayList<Customer> customers;
    /**
     * Starts empty, so the fees add up to zero and the request has no reconnects until the member
     * picks some.
     */
    private ArrayList<Account> reconnectedAccounts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);
        setTitle(R.string.bill_pay_title_make_payment);
        setProgressDialogMsg(getString(R.string.contact_dialog_processing));
        accounts = getIntent().getParcelableArrayListExtra("coop.nisc.android.core.AccountList");
        customers = getIntent().getParcelableArrayListExtra("coop.nisc.android.core.miscellaneousReceivableCustomerList");
        // Customers are optional; this way the review receives an empty list rather than null.
        if (customers == null) {
            customers = new ArrayList<>();
        }
        if (savedInstanceState != null) {
            reconnectedAccounts = savedInstanceState.getParcelableArrayList(RECONNECTED);
        }
        // After recreation with the review already restored, the method panel stays hidden as it
        // was before.
        if (getSupportFragmentManager().findFragmentByTag("review") != null) {
            findViewById(R.id.payment_method_cont).setVisibility(View.GONE);
        }

        View reconnect = findViewById(R.id.reconnect_button);
        // The button shows only when some account is disconnected. A click passes only the
        // disconnected accounts, together with the picks as they stand at that moment.
        reconnect.setVisibility(UtilAccount.hasDisconnectedAccount(accounts) ? View.VISIBLE : View.GONE);
        reconnect.setOnClickListener(v -> startActivityForResult(new Intent(this, ReconnectAccountListActivity.class)
                .putParcelableArrayListExtra("coop.nisc.android.core.AccountList", UtilAccount.getDisconnectedAccounts(accounts))
                .putParcelableArrayListExtra(RECONNECTED, reconnectedAccounts), RECONNECT_REQUEST));

        final ListView list = findViewById(R.id.payment_method_list);
        PaymentsViewModel model = new ViewModelProvider(this).get(PaymentsViewModel.class);
        // The observer takes three lambdas: one for the loaded methods, one for an error, and a
        // third that does nothing. Each returns Unit.INSTANCE, as Kotlin function types require
        // when called from Java.
        model.getLivePaymentMethodsData().observe(this, new LoadableResourceObserver<List<NiscEAcct>>(methods -> {
            List<String> labels = new ArrayList<>();
            for (NiscEAcct method : methods) {
                // Each row is the method's display name plus its shortened masked number. A row's
                // position indexes the same methods list on click, and those methods go to the
                // review as stored.
                labels.add(UtilPayment.getDisplayForPaymentMethod(method) + " " + UtilPayment.getShortenedMaskedNumber(method.getAccount().getMaskedNbr()));
            }
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
            list.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> showReview(methods.get(position), true));
            return Unit.INSTANCE;
        }, error -> {
            showMessageDialog(getString(R.string.generic_dialog_title_error), error.getMessage(), true, "methodsError");
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE));
        // The load starts only on first creation. After recreation the view model still holds its
        // data, and LiveData hands the last value to the new observer.
        if (savedInstanceState == null) {
            model.getPaymentMethods(accounts, false);
        }

        // another card or bank account, for this payment: the review offers to store it
        findViewById(R.id.new_method_button).setOnClickListener(v -> {
            list.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
            findViewById(R.id.new_method_cont).setVisibility(View.VISIBLE);
        });
        // One unsaved method is built per card type, in enum order, with a bank account last. The
        // radio buttons are added in the same order, so a button's child index selects its method.
        final List<NiscEAcct> newMethods = new ArrayList<>();
        for (CreditCardType type : CreditCardType.values()) {
            newMethods.add(newMethod(type.name()));
        }
        newMethods.add(newMethod(null));
        final RadioGroup newType = findViewById(R.id.new_method_type);
        for (NiscEAcct method : newMethods) {
            RadioButton button = new RadioButton(this);
            button.setText(UtilPayment.getDisplayForPaymentMethod(method));
            newType.addView(button);
        }
        // The first type starts checked, so Use always finds a selection.
        newType.check(newType.getChildAt(0).getId());
        final EditText newNumber = findViewById(R.id.new_method_number);
        findViewById(R.id.new_method_use_button).setOnClickListener(v -> {
            // An empty number stops here with an error on the field; nothing else about the number
            // is checked at this point.
            if (newNumber.length() == 0) {
                newNumber.setError(getString(R.string.bill_pay_error_new_method_number));
                return;
            }
            // The checked button's index among the group's children picks the matching method. The
            // number is set on that shared object, so a later Use overwrites it.
            NiscEAcct method = newMethods.get(newType.indexOfChild(findViewById(newType.getCheckedRadioButtonId())));
            method.getAccount().setActualNbr(newNumber.getText().toString());
            showReview(method, false);
        });
    }

    /** A card of the given type, or a bank account when the type is null. */
    private static NiscEAcct newMethod(String creditCardType) {
        PaymentAccount account = new PaymentAccount();
        account.setCreditCardType(creditCardType);
        NiscEAcct method = new NiscEAcct();
        method.setCardSw(creditCardType != null);
        method.setAccount(account);
        return method;
    }

    /**
     * Adds up the reconnect fee of each account. For example, fees of 25.00 and 40.00 give 65.00;
     * an empty list gives zero.
     */
    private static BigDecimal reconnectFees(List<Account> reconnectedAccounts) {
        BigDecimal fees = BigDecimal.ZERO;
        for (Account account : reconnectedAccounts) {
            fees = fees.add(account.getSummary().getReconnectFee());
        }
        return fees;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the reconnect picks across recreation; onCreate reads them back.
        outState.putParcelableArrayList(RECONNECTED, reconnectedAccounts);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed return replaces the picks; a cancelled return keeps the earlier list.
        if (requestCode == RECONNECT_REQUEST && resultCode == RESULT_OK && data != null) {
            reconnectedAccounts = data.getParcelableArrayListExtra(RECONNECTED);
        }
    }

    /** The payment reviewed is the amount given plus the fees of the services to reconnect. */
    private void showReview(NiscEAcct method, boolean stored) {
        findViewById(R.id.payment_method_cont).setVisibility(View.GONE);
        Bundle payments = getIntent().getBundleExtra("coop.nisc.android.core.Payments");
        // The amount extra is parsed as currency. With 100.00 given and one reconnect fee of
        // 25.00, the review shows 125.00.
        BigDecimal amount = UtilCurrency.parseBigDecimalFromCurrency(getIntent().getStringExtra("coop.nisc.android.core.PaymentAmount"));
        // Added under the tag "review", the tag onCreate looks for after recreation. The
        // per-account payments, when given, and the reconnect picks go with it.
        replaceFragment(R.id.review_container, PaymentReviewFragment.newInstance(accounts, customers, method, null, stored,
                amount.add(reconnectFees(reconnectedAccounts)).toString(), UtilPayment.unbundlePayments(payments),
                reconnectedAccounts), "review", false);
    }

    @Override
    public void cancelButtonClicked() {
        // Cancelling returns code 12 with no data.
        setResult(RESULT_PAYMENT_CANCELED);
        finish();
    }

    /**
     * Amounts per account when given; else the amount for a single account (the amount reviewed
     * less the reconnect fees), or what each account and invoice has due. The fee of each account
     * to reconnect is paid with them.
     */
    @Override
    public void makePaymentButtonClicked(ArrayList<Account> accounts, ArrayList<Customer> customers, NiscEAcct paymentMethod,
                                         BigDecimal paymentAmount, ScheduledDate paymentDate, Map<Account, BigDecimal> payments,
                                         String cvvCode, boolean storeAcctInfo, ArrayList<Account> reconnectedAccounts) {
        final PaymentRequest request = new PaymentRequest(paymentMethod, cvvCode, storeAcctInfo);
        // Per-account amounts are used as given, each keyed by its account number.
        if (payments != null) {
            for (Map.Entry<Account, BigDecimal> payment : payments.entrySet()) {
                request.addAccount(payment.getKey().getSummary().getId().getAcctNbr(), payment.getValue());
            }
        } else if (accounts.size() == 1 && UtilAccount.getInvoices(customers, true).isEmpty()) {
            // A single account for which getInvoices returns none pays the reviewed amount minus
            // the fees. For example, 125.00 reviewed less 25.00 in fees gives 100.00, because the
            // fees are added below as reconnect entries.
            request.addAccount(accounts.get(0).getSummary().getId().getAcctNbr(), paymentAmount.subtract(reconnectFees(reconnectedAccounts)));
        } else {
            for (Account account : accounts) {
                // Only positive balances are paid; a zero or credit balance adds no entry.
                if (account.getSummary().getTotalAmtDue().signum() > 0) {
                    request.addAccount(account.getSummary().getId().getAcctNbr(), account.getSummary().getTotalAmtDue());
                }
            }
            for (Customer customer : customers) {
                for (Invoice invoice : customer.getInvoices()) {
                    if (invoice.getBalanceDue().signum() > 0) {
                        request.addInvoice(customer.getId(), invoice.getInvoiceNbr(), invoice.getBalanceDue());
                    }
                }
            }
        }
        // On every path, each reconnect account adds its fee as an entry of its own.
        for (Account account : reconnectedAccounts) {
            request.addReconnect(account.getSummary().getId().getAcctNbr(), account.getSummary().getReconnectFee());
        }

        // The request is final and fully built before the task starts, so the background thread
        // only reads it.
        new NiscAsyncTask<Void, Void, String>(this, true) {
            @Override
            protected void doBeforeOnUiThread(Context context) {
            }

            @Override
            protected String doCheckedInBackgroundThread(Context context, Void... params) throws Exception {
                return getInjector().getInstance(BillingProvider.class).makePayment(request);
            }

            @Override
            protected void handleError(Context context, Exception exception) {
                // Exceptions the base class handles itself skip both the failed result and the
                // dialog.
                if (!maybeHandleException(exception)) {
                    setResult(RESULT_PAYMENT_FAILED);
                    showMessageDialog(getString(R.string.generic_dialog_title_error), exception.getMessage(), true, "paymentFailed");
                }
            }

            @Override
            protected void doAfterOnUiThread(Context context, String confirmationNumber) {
                // The confirmation number goes back to the caller in the confirmationNumber extra.
                setResult(RESULT_PAYMENT_SUCCESS, new Intent().putExtra("confirmationNumber", confirmationNumber));
                // commit writes the refresh flag synchronously, before the dialog shows.
                preferenceManager.getProviderPreferences().edit().putBoolean(getString(R.string.pref_key_should_refresh_home), true).commit();
                showMessageDialog(getString(R.string.bill_pay_title_payment_made),
                        getString(R.string.bill_pay_text_payment_confirmation, confirmationNumber), true, "paymentMade");
            }
        }.execute((Void) null);
    }
}
