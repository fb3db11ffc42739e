/*
 * Shows a read-only payment review screen. It lists the accounts being paid, balances, fees, the
 * payment date and the masked payment method, then passes the confirmed payment back to the host
 * activity. The inputs arrive as fragment arguments built by newInstance, or come from saved state
 * after recreation. The lifecycle order matters: onAttach loads the coop configuration and the
 * host listener, onCreateView inflates and caches every view, and onActivityCreated loads the data
 * and calls bindData, which needs both. The make-payment button checks the CVV and then hands all
 * the data to PaymentReviewButtonListener.
 */
package coop.nisc.android.core.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import coop.nisc.android.core.R;
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick;
import coop.nisc.android.core.log.impl.Logger;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.gadget.HomeGadgets;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Customer;
import coop.nisc.android.core.pojo.payment.CreditCardType;
import coop.nisc.android.core.pojo.payment.NiscEAcct;
import coop.nisc.android.core.pojo.payment.ScheduledDate;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;
import coop.nisc.android.core.pojo.utility.CoopConfiguration;
import coop.nisc.android.core.ui.activity.BillableActivity;
import coop.nisc.android.core.ui.activity.ReconnectAccountListActivity;
import coop.nisc.android.core.ui.widget.CustomEditText;
import coop.nisc.android.core.ui.widget.CustomSwitch;
import coop.nisc.android.core.ui.widget.ListButton;
import coop.nisc.android.core.ui.widget.ScrollingTextView;
import coop.nisc.android.core.util.UtilAccount;
import coop.nisc.android.core.util.UtilAnalytics;
import coop.nisc.android.core.util.UtilBillPay;
import coop.nisc.android.core.util.UtilCollection;
import coop.nisc.android.core.util.UtilCurrency;
import coop.nisc.android.core.util.UtilDate;
import coop.nisc.android.core.util.UtilPayment;
import coop.nisc.android.core.util.UtilString;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaymentReviewFragment extends BaseFragment {

    /**
     * Keys for onSaveInstanceState only. They differ from the qualified argument keys used in
     * newInstance, so onActivityCreated must read from the bundle that matches its branch.
     */
    private static final String PAYMENT_METHOD = "paymentMethod";
    private static final String PAYMENT_AMOUNT = "paymentAmount";
    private static final String ACCOUNTS = "accounts";
    private static final String CUSTOMERS = "customers";
    private static final String STORED = "stored";
    private static final String PAYMENT_DATE = "paymentDate";
    private static final String PAYMENTS = "payments";
    private static final String RECONNECTED_ACCOUNTS = "reconnectedAccounts";
    private static final DateFormat DATE_FORMAT = UtilDate.getDefaultDateInstance();

    private View rootView;
    private CoopConfiguration configuration;

    private TextView disclaimerTextView;
    private TextView paymentField;
    private TextView paymentAmountField;
    private ListButton paymentMethodBtn;

    private boolean stored;
    private TextView paymentDateField;
    private ScrollingTextView accountBalancesView;
    private ScrollingTextView accountView;
    private ScrollingTextView convenienceFeeView;
    private TextView accountBalancesLbl;
    private ScrollingTextView totalDueView;
    private TextView pastDueView;
    private ScrollingTextView reconnectFeeView;
    private ScrollingTextView reconnectFeeTotalAccounts;
    private TextView reconnectFeeLbl;
    private CustomEditText cvvCodeView;
    private ViewGroup storePaymentMethodCont;
    private CustomSwitch storePaymentMethodSwitch;
    private ViewGroup convenienceFeeCont;
    private ViewGroup totalDueCont;
    private ViewGroup paymentReviewCVVCont;
    private ViewGroup disclaimerCont;

    private LinearLayout accountsContainer;
    /**
     * Host activity cast in onAttach; both button handlers call it.
     */
    PaymentReviewButtonListener buttonListener;
    /**
     * Base payment amount before the convenience fee; bindData adds the fee only for display.
     */
    BigDecimal paymentAmount;
    ArrayList<Account> reconnectedAccounts;
    ArrayList<Account> accounts;
    ArrayList<Customer> customers;
    NiscEAcct paymentMethod;
    ScheduledDate paymentDate;
    /**
     * Per-account amounts used for prepaid payments; when null, getTotalAmountDue falls back to
     * the utility's computed amount due.
     */
    Map<Account, BigDecimal> payments;

    /**
     * Packs every input into the argument bundle so the values survive fragment recreation. The
     * amount travels as a string and is parsed in onActivityCreated. The prepaid map is turned
     * into a nested Bundle by UtilPayment.bundlePayments because a Map cannot be stored directly.
     */
    public static PaymentReviewFragment newInstance(ArrayList<Account> accounts, ArrayList<Customer> customers,
                                                    NiscEAcct paymentMethod, ScheduledDate paymentDate, boolean paymentMethodStored,
                                                    String paymentAmount, Map<Account, BigDecimal> prepaidPayments,
                                                    ArrayList<Account> reconnectedAccounts) {

        PaymentReviewFragment fragment = new PaymentReviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("coop.nisc.android.core.NiscEAcct", paymentMethod);
        args.putString("coop.nisc.android.core.PaymentAmount", paymentAmount);
        args.putParcelable("coop.nisc.android.core.PaymentDate", paymentDate);
        args.putParcelableArrayList("coop.nisc.android.core.AccountList", accounts);
        args.putParcelableArrayList("coop.nisc.android.core.miscellaneousReceivableCustomerList", customers);
        args.putParcelableArrayList("coop.nisc.android.core.ReconnectedAccounts", reconnectedAccounts);
        args.putBoolean("coop.nisc.android.core.Stored", paymentMethodStored);
        args.putBundle("coop.nisc.android.core.Payments", UtilPayment.bundlePayments(prepaidPayments));
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Runs before any view or data work, so the configuration and listener are ready when bindData
     * and getDisclaimer run.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ConfigurationManager manager;
        try {
            // The configuration supplies fee, card-code and storing settings and the coop name;
            // without it the screen cannot be built, so any failure is logged and turned into an
            // IllegalStateException.
            manager = SmartHubToothpick.getInjector().getInstance(ConfigurationManager.class);
            configuration = manager.getCoopConfiguration();
        } catch (Exception e) {
            Logger.e(PaymentReviewFragment.class, e.getMessage(), e);

            throw new IllegalStateException("An exception occurred while trying to get the coop configuration.");
        }

        try {
            // The host activity must implement PaymentReviewButtonListener; otherwise a
            // ClassCastException with a clearer message replaces the original.
            buttonListener = (PaymentReviewButtonListener)activity;

        } catch (ClassCastException e) {
            throw new ClassCastException("activity must implement PaymentReviewButtonListener");
        }
    }

    /**
     * Runs after onCreateView, so the cached views exist when bindData fills them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null saved state means first creation, so the values come from the arguments; after
        // recreation they come from what onSaveInstanceState wrote.
        if(null == savedInstanceState) {
            Bundle args = getArguments();
            this.paymentMethod = args.getParcelable("coop.nisc.android.core.NiscEAcct");
            // The argument amount goes through the currency-aware parser, while the saved-state
            // branch uses the plain BigDecimal constructor because onSaveInstanceState writes
            // BigDecimal.toString().
            this.paymentAmount = UtilCurrency.parseBigDecimalFromCurrency(args.getString("coop.nisc.android.core.PaymentAmount"));
            this.paymentDate = args.getParcelable("coop.nisc.android.core.PaymentDate");
            this.accounts = args.getParcelableArrayList("coop.nisc.android.core.AccountList");
            this.customers = args.getParcelableArrayList("coop.nisc.android.core.miscellaneousReceivableCustomerList");
            this.stored = args.getBoolean("coop.nisc.android.core.Stored");
            this.payments = UtilPayment.unbundlePayments(args.getBundle("coop.nisc.android.core.Payments"));
            this.reconnectedAccounts = args.getParcelableArrayList("coop.nisc.android.core.ReconnectedAccounts");
        } else {
            this.paymentMethod = savedInstanceState.getParcelable(PAYMENT_METHOD);
            this.paymentAmount = new BigDecimal(savedInstanceState.getString(PAYMENT_AMOUNT));
            this.paymentDate = savedInstanceState.getParcelable(PAYMENT_DATE);
            this.accounts = savedInstanceState.getParcelableArrayList(ACCOUNTS);
            this.customers = savedInstanceState.getParcelableArrayList(CUSTOMERS);
            this.stored = savedInstanceState.getBoolean(STORED);
            this.payments = UtilPayment.unbundlePayments(savedInstanceState.getBundle(PAYMENTS));
            this.reconnectedAccounts = savedInstanceState.getParcelableArrayList(RECONNECTED_ACCOUNTS);
        }

        // Both branches end here, so the views are rebuilt from the loaded fields either way.
        bindData();
    }

    /**
     * Writes every field that onActivityCreated restores, under the short keys; the amount is
     * stored as its BigDecimal string and payments as a nested Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(PAYMENT_METHOD, paymentMethod);
        outState.putString(PAYMENT_AMOUNT,paymentAmount.toString());
        outState.putParcelable(PAYMENT_DATE, paymentDate);
        outState.putBoolean(STORED, stored);
        outState.putParcelableArrayList(ACCOUNTS, accounts);
        outState.putParcelableArrayList(CUSTOMERS, customers);
        outState.putBundle(PAYMENTS, UtilPayment.bundlePayments(payments));
        outState.putParcelableArrayList(RECONNECTED_ACCOUNTS, reconnectedAccounts);
    }

    /**
     * Analytics page id built from the billing gadget name plus "paymentReview".
     */
    @Override
    public String getPageId() {
        return UtilAnalytics.buildPageView(HomeGadgets.BILLING_GADGET.getName(), "paymentReview");
    }

    /**
     * Fills the cached views from the loaded fields. Each optional section is made visible only
     * when its condition holds; otherwise it keeps the visibility set by the layout.
     */
    private void bindData() {

        // Computed up front but shown only for non-prepaid accounts further down.
        BigDecimal totalAmountDue = getTotalAmountDue();
        BigDecimal convenienceFee = UtilAccount.getConvenienceFee(accounts, customers, configuration.getSettings().getConvenienceFee());

        // A null or zero fee leaves the fee rows hidden.
        if(null != convenienceFee && 0 < convenienceFee.doubleValue()) {
            showConvenienceFee(convenienceFee);
        }

        // Reconnect fees appear only when some account is disconnected, and showReconnectFees also
        // requires a non-empty reconnectedAccounts list.
        if(UtilAccount.hasDisconnectedAccount(accounts)) {
        	showReconnectFees();
        }
        
        // Without a scheduled date the date row stays hidden; the CVV field and the store switch
        // below also depend on the date being null.
        if(null != paymentDate) {
        	showPaymentDate();
        }
 
        ((TextView)rootView.findViewById(R.id.account_lbl)).setText(getResources().getQuantityString(R.plurals.bill_pay_label_account, accounts.size()));
        
        // Counts accounts plus the invoices from customers. For example, 1 account and 1 invoice
        // give 2, which selects the plural balance label and makes the container clickable; the
        // click handler set in onCreateView opens BillableActivity.
        int numInvoiceAccounts = accounts.size() + UtilAccount.getInvoices(customers, true).size();
        String accountInfo = getAccountText(accounts, customers);
        if(numInvoiceAccounts > 1) {
        	accountBalancesLbl.setText(getContext().getString(R.string.bill_pay_label_plural_account_balance));
            accountView.setText(accountInfo);
            accountsContainer.setClickable(true);
            
        } else{
            accountView.setText(accountInfo);
        	accountsContainer.setClickable(false);
        }

        // Prepaid status is taken from the first account only; a null or empty list counts as not
        // prepaid. Prepaid payments hide the balance and total-due rows.
        boolean isPrepaid = !UtilCollection.isNullOrEmpty(accounts) && UtilAccount.isAccountPrepaid(accounts.get(0));

        if(!isPrepaid) {

            showAccountBalances(UtilAccount.calculateTotalBalance(accounts, customers));

            showTotalDue(totalAmountDue);
        }

        // The button shows the method's display name plus a colon on the left and a shortened
        // masked number on the right.
        paymentMethodBtn.setLeftText(UtilPayment.getDisplayForPaymentMethod(paymentMethod) + ":");

        // When the full number is present it is masked here; otherwise the masked number already
        // stored on the account is used.
        String maskedNbr = UtilString.isNullOrEmpty(paymentMethod.getAccount().getActualNbr()) ?
                paymentMethod.getAccount().getMaskedNbr() : UtilPayment.maskNumber(paymentMethod.getAccount().getActualNbr());
        paymentMethodBtn.setRightText(UtilPayment.getShortenedMaskedNumber(maskedNbr));

        // The CVV is asked for only when all three hold: the method is a card, the coop requires
        // card codes, and no date is scheduled.
        if(paymentMethod.isCardSw() && configuration.getSettings().getUseCardCode() && paymentDate == null) {

            showCreditCardCode();
        }

        // The store switch is offered only for methods not yet stored, when the coop allows
        // storing and no date is scheduled.
        if(!stored && configuration.getSettings().getAllowStoringAccountInfo() && paymentDate == null) {

            showStorePaymentMethodSwitch();
        }

        boolean hasCurrentAmountPastDue = UtilAccount.hasCurrentAmountPastDue(accounts, customers);
        boolean hasPastDueAmount = UtilAccount.hasPastDueAmount(accounts, customers);

        // Either past-due flag turns the balance text red and shows the past-due message.
        if (hasCurrentAmountPastDue || hasPastDueAmount) {

            // The color resource is read as its string form and parsed into a color int.
            accountBalancesView.setTextColor(Color.parseColor(
                    getResources().getString(R.color.red)
            ));

            pastDueView.setVisibility(View.VISIBLE);

            pastDueView.setText(UtilBillPay.Companion.getPastDueMessage(accounts, customers, getContext()));
        }

        // The disclaimer container is shown only for methods whose card flag is false.
        if(!paymentMethod.isCardSw()) {

            disclaimerCont.setVisibility(View.VISIBLE);
        }

        // The payment row shows the base amount, while the amount field shows the amount plus the
        // fee. For example, 50.00 with a 2.50 fee displays 50.00 and 52.50.
        paymentField.setText(UtilCurrency.formatCurrency(paymentAmount));
        paymentAmountField.setText(UtilCurrency.formatCurrency(paymentAmount.add(convenienceFee)));

        // The disclaimer was first set in onCreateView, before stored was loaded, so it is
        // recomputed here with the real value.
        updateDisclaimer();
    }

    /**
     * Builds the account summary text. A single electric account shows its account number, a
     * single miscellaneous account shows the first customer's first account id, and any other mix
     * shows a count.
     */
    private String getAccountText(List<Account> accounts, List<Customer> customers) {
        String accountText;
        // A null account list counts as zero electric accounts.
        int numElectricAccounts = accounts != null ? accounts.size() : 0;
        int numMiscAccounts = UtilAccount.getNumberOfAccounts(customers);

        if(numElectricAccounts == 1 && numMiscAccounts == 0) {
            accountText =
                    Long.toString(accounts.get(0).getSummary().getId().getAcctNbr());
        } else if(numMiscAccounts == 1 && numElectricAccounts == 0) {
            accountText =
                    customers.get(0).getAccountIds().get(0);
        } else {
            // For example, 2 electric accounts plus 1 miscellaneous account give 3, which is
            // formatted into the number-of-accounts string; zero of both also lands here and shows
            // a count of 0.
            int numAccounts = numElectricAccounts + numMiscAccounts;
            accountText =
                    getString(R.string.bill_pay_text_number_accounts, numAccounts);
        }
        return accountText;
    }

    /**
     * Sums the reconnect fee of every reconnected account and reveals the reconnect rows. For
     * example, fees of 25.00 and 30.00 display 55.00.
     */
    private void showReconnectFees() {
    	
        if (!UtilCollection.isNullOrEmpty(reconnectedAccounts)) {

            BigDecimal reconnectFeeTotal = BigDecimal.ZERO;

            for (Account account : reconnectedAccounts) {
                reconnectFeeTotal = reconnectFeeTotal.add(account.getSummary().getReconnectFee());
            }

            rootView.findViewById(R.id.reconnect_fee_divider).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.reconnect_fee_cont).setVisibility(View.VISIBLE);
            reconnectFeeLbl.setText(getResources().getQuantityString(R.plurals.bill_pay_label_reconnect_fee, reconnectedAccounts.size()));
            
            // The total-accounts row is tied to the size of accounts, not reconnectedAccounts, so
            // it appears only when more than one account is being paid.
            if (accounts.size() > 1) {
            	rootView.findViewById(R.id.reconnect_fee_total_accounts_divider).setVisibility(View.VISIBLE);
            	rootView.findViewById(R.id.reconnect_fee_total_accounts_cont).setVisibility(View.VISIBLE);
            }
            
            reconnectFeeTotalAccounts.setVisibility(View.VISIBLE);

            // The reconnected count is used both to pick the plural form and as its format
            // argument.
            String accountDisplay = getResources().getQuantityString(R.plurals.bill_pay_label_reconnected_services, reconnectedAccounts.size(), reconnectedAccounts.size());

            reconnectFeeTotalAccounts.setText(accountDisplay);

            //Register onClick listeners
            LinearLayout reconnectFeeTotalAccountsContClickable = (LinearLayout)rootView.findViewById(R.id.reconnect_fee_total_accounts_cont_clickable);
            // Tapping the row opens a view-only list of the reconnect accounts.
            reconnectFeeTotalAccountsContClickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReconnectAccountList();
                }
            });

            TextView description = (TextView)rootView.findViewById(R.id.reconnect_description);
            // The description is pluralized on the disconnected accounts found in accounts, which
            // may differ from the reconnectedAccounts count used above.
            description.setText(getResources().getQuantityString(R.plurals.bill_pay_label_reconnect_description, UtilAccount.getDisconnectedAccounts(accounts).size(), UtilAccount.getDisconnectedAccounts(accounts).size()));

            reconnectFeeView.setText(UtilCurrency.formatCurrency(reconnectFeeTotal));
        }
    }

    /**
     * Opens ReconnectAccountListActivity with the disconnected accounts and the ones chosen for
     * reconnection, flagged viewOnly so the list cannot be changed from here.
     */
    void showReconnectAccountList() {
        Intent intent = new Intent(getActivity(), ReconnectAccountListActivity.class);
        intent.putParcelableArrayListExtra("coop.nisc.android.core.AccountList", UtilAccount.getDisconnectedAccounts(accounts));
        intent.putParcelableArrayListExtra("coop.nisc.android.core.ReconnectedAccounts", reconnectedAccounts);
        intent.putExtra("viewOnly", true);
        getActivity().startActivity(intent);
    }
    
    /**
     * Reveals the date row and formats the scheduled date with the default date format.
     */
    private void showPaymentDate() {
    	rootView.findViewById(R.id.payment_date_cont).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.payment_date_divider).setVisibility(View.VISIBLE);
        
        paymentDateField.setText(UtilDate.getDefaultDateInstance().format(paymentDate.asDate()));
    }

    /**
     * Uses the sum of the per-account prepaid amounts when payments is set, or else the utility's
     * total amount due, then adds each reconnected account's fee. For example, payments {A: 40, B:
     * 10} and one 25 fee give 75.
     */
    private BigDecimal getTotalAmountDue() {
        BigDecimal totalAmountDue = BigDecimal.ZERO;

        if(payments != null) {

            for(Map.Entry<Account, BigDecimal> payment : payments.entrySet()) {
                totalAmountDue = totalAmountDue.add(payment.getValue());
            }
        } else {

            totalAmountDue = UtilAccount.calculateTotalAmountDue(accounts, customers);
        }

        for (Account account : reconnectedAccounts) {
            totalAmountDue = totalAmountDue.add(account.getSummary().getReconnectFee());
        }

        return totalAmountDue;
    }

    /**
     * Reveals the CVV entry and caps its length by card type: 4 characters for AMX, 3 for all
     * others.
     */
    private void showCreditCardCode() {

        rootView.findViewById(R.id.payment_review_cvv_divider).setVisibility(View.VISIBLE);

        paymentReviewCVVCont.setVisibility(View.VISIBLE);

        InputFilter[] filterArray = new InputFilter[1];
        // validateCVV repeats this same 4-or-3 rule as a minimum, so with this filter a valid
        // entry is exactly that length.
        filterArray[0] = new InputFilter.LengthFilter(CreditCardType.AMX.equals(CreditCardType.valueOf(paymentMethod.getAccount().getCreditCardType())) ? 4 : 3);

        cvvCodeView.setFilters(filterArray);
    }

    /**
     * Also reveals the disclaimer divider, since the switch sits next to the disclaimer section.
     */
    private void showStorePaymentMethodSwitch() {

        rootView.findViewById(R.id.store_payment_method_divider).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.disclaimer_divider).setVisibility(View.VISIBLE);
        storePaymentMethodCont.setVisibility(View.VISIBLE);
    }

    /**
     * The amount passed in is the combined balance of accounts and customers, not the amount being
     * paid.
     */
    private void showAccountBalances(BigDecimal currentAccountBalances) {

        rootView.findViewById(R.id.account_balances_divider).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.account_balances_cont).setVisibility(View.VISIBLE);

        accountBalancesView.setText(UtilCurrency.formatCurrency(currentAccountBalances));
    }

    /**
     * Also reveals the separate payment row, because the base amount differs from the charged
     * amount only when a fee exists.
     */
    private void showConvenienceFee(BigDecimal convenienceFee) {

        rootView.findViewById(R.id.convenience_fee_divider).setVisibility(View.VISIBLE);
        convenienceFeeCont.setVisibility(View.VISIBLE);
        convenienceFeeView.setText(UtilCurrency.formatCurrency(convenienceFee));

        rootView.findViewById(R.id.payment_cont).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.payment_divider).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the amount due, including reconnect fees, from getTotalAmountDue.
     */
    private void showTotalDue(BigDecimal totalAmountDue) {

        rootView.findViewById(R.id.total_due_divider).setVisibility(View.VISIBLE);
        totalDueCont.setVisibility(View.VISIBLE);
        totalDueView.setText(UtilCurrency.formatCurrency(totalAmountDue));
    }

    /**
     * Returns true without checking when the CVV section is GONE, meaning the code was not
     * requested. Otherwise the entry must reach the card type's length; for example, a non-AMX
     * entry of "12" fails, sets the error and moves focus to the field.
     */
    boolean validateCVV() {

        if(View.GONE == paymentReviewCVVCont.getVisibility()) {
            return true;
        }

        String cvvCode = cvvCodeView.getText().toString();

        CreditCardType creditCardType = CreditCardType.valueOf(paymentMethod.getAccount().getCreditCardType());

        boolean isValidCVV = cvvCode.length() >= (CreditCardType.AMX.equals(creditCardType) ? 4 : 3);

        if(!isValidCVV) {

            cvvCodeView.setError("Please enter a valid CVV Code");
            cvvCodeView.requestFocus();
        } else {

            cvvCodeView.setError(null);
        }

        return isValidCVV;
    }

    /**
     * Inflates the layout, caches each view that bindData uses and registers the click and switch
     * listeners; no data fields are loaded yet at this point.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_payment_review, container, false);
        accountView = (ScrollingTextView)rootView.findViewById(R.id.account);
        accountsContainer = (LinearLayout)rootView.findViewById(R.id.accounts_container_clickable);
        // Opens BillableActivity with the accounts and customers; whether the container responds
        // is set later by bindData.
        accountsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentReviewFragment.this.getContext(), BillableActivity.class);
                intent.putParcelableArrayListExtra("coop.nisc.android.core.AccountList", accounts);
                intent.putParcelableArrayListExtra("coop.nisc.android.core.miscellaneousReceivableCustomerList", customers);
                PaymentReviewFragment.this.startActivity(intent);
            }
        });
        disclaimerCont = (ViewGroup) rootView.findViewById(R.id.disclaimer_cont);
        paymentReviewCVVCont = (ViewGroup) rootView.findViewById(R.id.payment_review_cvv_cont);
        storePaymentMethodCont = (ViewGroup) rootView.findViewById(R.id.store_payment_method_cont);
        disclaimerTextView = (TextView)rootView.findViewById(R.id.disclaimer_language_check_text);
        // Runs before the switch is looked up and before stored is loaded, so this first
        // disclaimer uses the not-switched, not-stored wording until bindData refreshes it.
        disclaimerTextView.setText(getDisclaimer());
        accountBalancesView = (ScrollingTextView)rootView.findViewById(R.id.account_balances);
        paymentAmountField = (TextView) rootView.findViewById(R.id.payment_review_payment_amount);
        paymentField = (TextView)rootView.findViewById(R.id.payment);
        paymentDateField = (TextView)rootView.findViewById(R.id.payment_date);
        totalDueView = (ScrollingTextView)rootView.findViewById(R.id.total_due);
        convenienceFeeView =(ScrollingTextView)rootView.findViewById(R.id.convenience_fee);
        reconnectFeeView = (ScrollingTextView)rootView.findViewById(R.id.reconnect_fee);
        reconnectFeeTotalAccounts = (ScrollingTextView)rootView.findViewById(R.id.reconnect_fee_total_accounts);
        reconnectFeeLbl = (TextView)rootView.findViewById(R.id.reconnect_fee_lbl);
        pastDueView = (TextView) rootView.findViewById(R.id.past_due);
        totalDueCont = (ViewGroup) rootView.findViewById(R.id.total_due_cont);
        paymentMethodBtn = (ListButton) rootView.findViewById(R.id.payment_review_payment_method_btn);
        // The method button only displays the method on this screen.
        paymentMethodBtn.setClickable(false);

        storePaymentMethodSwitch = (CustomSwitch) rootView.findViewById(R.id.store_payment_method_switch);
        // Toggling storage changes the disclaimer wording, so it is rebuilt on each change.
        storePaymentMethodSwitch.setListener(new CustomSwitch.CustomSwitchListener() {
            @Override
            public void onCheckedChanged() {
                updateDisclaimer();
            }
        });
        cvvCodeView = (CustomEditText) rootView.findViewById(R.id.payment_review_cvv);
        convenienceFeeCont = (ViewGroup) rootView.findViewById(R.id.convenience_fee_cont);
        accountBalancesLbl = (TextView)rootView.findViewById(R.id.account_balances_lbl);

        //Register button onClick listeners
        final Button cancelButton = (Button) rootView.findViewById(R.id.payment_review_cancel_btn);
        final Button makePaymentButton = (Button) rootView.findViewById(R.id.payment_review_make_payment_btn);

        // Records an analytics event and lets the host decide how to cancel.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentReviewFragment.this.trackEvent("buttonClick", "cancel", 0L);
                buttonListener.cancelButtonClicked();
            }
        });

        // Both buttons are disabled first so a second tap cannot submit twice. They are enabled
        // again only when the CVV check fails; after a successful handoff they stay disabled and
        // the host owns the next step.
        makePaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePaymentButton.setEnabled(false);
                cancelButton.setEnabled(false);

                if(validateCVV()) {

                    PaymentReviewFragment.this.trackEvent("makePaymentClicked", UtilPayment.getDisplayForPaymentMethod(paymentMethod), 0L);

                    // The CVV text is passed even when the field was hidden, together with the
                    // current state of the store switch.
                    buttonListener.makePaymentButtonClicked(accounts, customers, paymentMethod, paymentAmount, paymentDate, payments, cvvCodeView.getText().toString(), storePaymentMethodSwitch.isChecked(), reconnectedAccounts);
                } else {

                    makePaymentButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }
            }
        });

        return rootView;
    }

    /**
     * Called from bindData and from the store switch listener.
     */
    void updateDisclaimer() {

        disclaimerTextView.setText(getDisclaimer());
    }

    /**
     * Chooses among three disclaimers. The storing-selected wording wins when the switch is on,
     * then the one-time wording when the method is not stored, and otherwise the stored-method
     * wording. The NSF fee is read through getCoopConfiguration(), while the coop name comes from
     * the configuration field set in onAttach.
     */
    private String getDisclaimer() {

        BigDecimal nsfFee = getCoopConfiguration().getSettings().getNsfChargeAmount();
        final String coopName = configuration.getName();

        // Only a strictly positive fee selects the with-fee variants; null or zero use the
        // without-fee text.
        boolean hasFee = nsfFee != null && nsfFee.compareTo(BigDecimal.ZERO) > 0;
        String formattedFee = nsfFee != null ? UtilCurrency.formatCurrency(nsfFee) : "";

        // The switch is still null during the first call from onCreateView, so a null switch
        // counts as off.
        boolean isSwitchedOn = null != storePaymentMethodSwitch && this.storePaymentMethodSwitch.isChecked();

        if(isSwitchedOn) {
            return hasFee ?
                getString(R.string.bill_pay_text_one_time_check_payment_with_storing_selected_disclaimer_with_fee, coopName, formattedFee) :
                getString(R.string.bill_pay_text_one_time_check_payment_with_storing_selected_disclaimer_without_fee, coopName);
        } else if(!stored) {
            return hasFee ?
                getString(R.string.bill_pay_text_one_time_check_disclaimer_with_fee, coopName, formattedFee) :
                getString(R.string.bill_pay_text_one_time_check_disclaimer_without_fee, coopName);
        } else {
            return getString(R.string.bill_pay_text_stored_check_payment_disclaimer, coopName);
        }
    }

    /**
     * Contract the host activity must implement; onAttach enforces it, and the cancel and
     * make-payment buttons call it.
     */
    public interface PaymentReviewButtonListener {

        void cancelButtonClicked();
        void makePaymentButtonClicked(ArrayList<Account> accounts, ArrayList<Customer> customers, NiscEAcct paymentMethod, BigDecimal paymentAmount, ScheduledDate paymentDate, Map<Account, BigDecimal> payments, String cvvCode, boolean storeAcctInfo, ArrayList<Account> reconnectedAccounts);

    }
}
