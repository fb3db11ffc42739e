/*
 * Shows the user's utility accounts and miscellaneous customers or invoices as a list grouped by
 * customer, and reports the tapped entry to the hosting activity through Listener. The lists come
 * from the fragment arguments, from saved state, or from a BillPayViewModel fetch. Payment
 * extensions come from that fetch or from PaymentExtensionsViewModel. Every path ends in bindList,
 * which filters the lists by the Configuration flags, groups them, builds the adapter, fills the
 * total-due header and may auto-select a lone entry. onSaveInstanceState stores the lists, flags
 * and selection, and onCreateView reads them back before it decides whether to fetch again.
 */
package coop.nisc.android.core.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import coop.nisc.android.core.R;
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick;
import coop.nisc.android.core.dependencyinjection.provider.Injector;
import coop.nisc.android.core.log.impl.Logger;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.account.AccountRetrievalResult;
import coop.nisc.android.core.pojo.account.AccountType;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Customer;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Invoice;
import coop.nisc.android.core.pojo.payment.NiscEAcct;
import coop.nisc.android.core.pojo.payment.PaymentExtension;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;
import coop.nisc.android.core.pojo.utility.CoopConfiguration;
import coop.nisc.android.core.server.response.DataProviderException;
import coop.nisc.android.core.ui.activity.BaseActivity;
import coop.nisc.android.core.ui.activity.BaseSinglePaneActivity;
import coop.nisc.android.core.ui.adapter.BillableAdapter;
import coop.nisc.android.core.util.EnhancedParcel;
import coop.nisc.android.core.util.UtilAccount;
import coop.nisc.android.core.util.UtilCollection;
import coop.nisc.android.core.util.UtilCurrency;
import coop.nisc.android.core.util.UtilCustomer;
import coop.nisc.android.core.util.UtilDate;
import coop.nisc.android.core.util.UtilString;
import coop.nisc.android.core.viewmodel.BillPayViewModel;
import coop.nisc.android.core.viewmodel.LoadableResourceObserver;
import coop.nisc.android.core.viewmodel.PaymentExtensionsViewModel;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 *
 * Shows a list of accounts and invoices for a given user.
 *
 * The hosting activity must implement {@link Listener} in order to receive notifications on what to do.
 *
 */
public class BillableListFragment extends BaseListFragment {

    public static final String TAG = "coop.nisc.android.core.ui.fragment.BillableListFragment";

    /**
     * Set in onAttach from the hosting activity. makeSelection sends every account or invoice
     * choice through it.
     */
    private Listener listener;

    /**
     * A single static formatter, used only by setOverallDetails for the header's next due date.
     */
    private static final DateFormat DUE_DATE_FORMAT = UtilDate.getDefaultDateInstance();

    /**
     * Starts as the argument or saved list, or as the fetched list. bindList replaces or trims it
     * in place, so after binding it holds only the entries that are shown.
     */
    ArrayList<Account> accountsReceivableAccounts;
    /**
     * Filtered in place by bindList, which also empties or trims each customer's own invoice list.
     * When accounts are supplied, this list must be non-null, because bindList and
     * onActivityCreated use it without a fetch.
     */
    List<Customer> miscellaneousReceivableCustomers;
    /**
     * Stays null until restored or loaded. A null value after a restore makes onCreateView ask the
     * view model for a fresh list.
     */
    ArrayList<PaymentExtension> paymentExtensions;

    /**
     * The coop configuration loaded in onAttach. bindList hands its settings, and the
     * payment-extension switch, to the adapter.
     */
    CoopConfiguration configuration;
    /**
     * Flags that drive all filtering and grouping in bindList. They come from the arguments or
     * from saved state. bindList reads them unconditionally, so newInstance must be given a
     * non-null Configuration.
     */
    private Configuration fragmentConfiguration;

    /**
     * getAccounts reads the stored "email" value from these preferences.
     */
    @Inject
    SharedPreferences preferences;

    /** For keeping track of which account is selected. Helps keep the selection while the screen is rotating. */
    private int selPos = -1;


    /**
     * Rebuilt on every bindList call. makeSelection looks up tapped rows in it.
     */
    private BillableAdapter adapter;
    /**
     * Round-trips through saved state via bundleRecurringPaymentMethods and
     * unbundleRecurringPaymentMethods.
     */
    private Map<Long,List<NiscEAcct>> recurringPaymentMethods; // <custNbr, recurringPaymentMethods>
    private TextView nextDueDateLbl;
    /**
     * Saved-state keys. The argument keys used by newInstance are separate literals, so the two
     * sets must not be mixed up when reading.
     */
    private static final String ACCOUNTS_RECEIVABLE_ACCOUNTS = "accountsReceivableAccounts";
    private static final String MISCELLANEOUS_RECEIVABLE_CUSTOMERS = "customers";
    private static final String SEL_POS = "selPos";
    private static final String RECURRING_PAYMENT_METHODS = "recurringPaymentMethods";
    private static final String CONFIGURATION = "configuration";
    private static final String OUTAGES = "outages";
    /**
     * The header views stay null until onActivityCreated inflates the header, which is why
     * setOverallDetails checks totalAmountDueView first.
     */
    private TextView nextDueDateView;
    private TextView totalAmountDueView;

    private View headerView;

    /**
     * True while the header occupies list position 0. makeSelection uses it to shift tapped
     * positions before looking them up in the adapter.
     */
    private boolean headerViewVisible = false;
    /**
     * Written only when the list is non-null. A restore therefore yields null, which makes
     * onCreateView request the extensions again.
     */
    private static final String PAYMENT_EXTENSIONS = "paymentExtensions";

    /**
     * Tag passed to BaseActivity.showMessageDialog for the no-accounts dialog.
     */
    private static final String NO_ACCOUNTS_DIALOG_TAG = "noAccountsDialog";
    /**
     * isEnabled and showDueAmounts are passed straight to the adapter on each bind.
     */
    private boolean isEnabled = true;
    private boolean showDueAmounts = true;
    private static final String SHOW_DUE_AMOUNTS = "showDueAmounts";
    private static final String IS_LOADED = "isLoaded";
    /**
     * Set true once a list is bound or an error message is shown, and false while a view model
     * reports loading. onResume uses it to choose between the loading view and the content, and it
     * is saved so a rotation does not bring the spinner back.
     */
    private boolean isLoaded = false;

    /**
     * Created only in setupObserver. onCreateView must call setupObserver before it uses this view
     * model.
     */
    private PaymentExtensionsViewModel paymentExtensionsViewModel;
    /**
     * Created only in getAccounts, on the path where the account list is fetched.
     */
    private BillPayViewModel billPayViewModel;

    /**
     * When accounts is non-null, the list is used as is and no fetch happens. In that case
     * customers and configuration must also be non-null, because bindList walks both.
     */
    public static BillableListFragment newInstance(
            ArrayList<Account> accounts,
            ArrayList<Customer> customers,
            Configuration configuration,
            boolean isEnabled,
            boolean showDueAmounts
    ) {
        BillableListFragment fragment = new BillableListFragment();
        Bundle args = new Bundle();
        // These keys must stay equal to the ones read back in onCreateView and written in
        // onSaveInstanceState; "isEnabled" is spelled out in all three places.
        args.putBoolean("isEnabled", isEnabled);
        args.putBoolean(SHOW_DUE_AMOUNTS, showDueAmounts);
        // onCreateView reads the lists back under these same literal keys, which differ from the
        // saved-state keys.
        args.putParcelableArrayList("coop.nisc.android.core.AccountList", accounts);
        args.putParcelableArrayList("coop.nisc.android.core.miscellaneousReceivableCustomerList", customers);
        args.putParcelable(CONFIGURATION, configuration);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Flattens the map so it can be put in a Bundle. A null map gives null and an empty map gives
     * an empty Bundle, so unbundleRecurringPaymentMethods returns the same kind of value. Each
     * customer number is stored under its decimal string: 1234L becomes key "1234". Every value
     * must be an ArrayList or null, because the cast throws for any other List type.
     */
    private static Bundle bundleRecurringPaymentMethods(Map<Long, List<NiscEAcct>> recurringPaymentMethods) {
        if (recurringPaymentMethods == null) {
            return null;
        }
        if (recurringPaymentMethods.isEmpty()) {
            return new Bundle(0);
        }

        Bundle result = new Bundle();
        for (Map.Entry<Long, List<NiscEAcct>> entry : recurringPaymentMethods.entrySet()) {
            result.putParcelableArrayList(
                    entry.getKey() == null ? null : entry.getKey().toString(),
                    entry.getValue() == null ? null : (ArrayList<NiscEAcct>) entry.getValue()
            );
        }
        return result;
    }

    /**
     * Reverses bundleRecurringPaymentMethods. Each key is parsed with Long.valueOf, so "1234"
     * becomes 1234L, and a key that is not numeric throws NumberFormatException. A null Bundle
     * gives null and an empty one gives an empty HashMap.
     */
    private static Map<Long, List<NiscEAcct>> unbundleRecurringPaymentMethods(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        if (bundle.isEmpty()) {
            return new HashMap<>();
        }

        Map<Long, List<NiscEAcct>> result = new HashMap<>();
        for (String key : bundle.keySet()) {
            ArrayList<NiscEAcct> value = bundle.getParcelableArrayList(key);
            result.put(key == null ? null : Long.valueOf(key), value);
        }
        return result;
    }

    /**
     * onAttach casts the hosting activity to this interface, so any activity that shows this
     * fragment must implement it.
     */
    public interface Listener {
        /**
         * Called when an account is selected from the list.
         */
        void onAccountSelected(Account... account);

        /**
         * Called when an invoice is selected from the list.
         */
        void onInvoiceSelected(Invoice invoice, Customer customer, String accountId);
    }

    /**
     * Fails fast in two ways. A host that does not implement Listener gets a ClassCastException
     * naming the activity. Any failure loading the coop configuration is logged and rethrown as
     * IllegalStateException, so the fragment never continues without it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BillableListFragment.Listener");
        }

        Injector injector = SmartHubToothpick.getInjector();
        try {
            configuration = injector.getInstance(ConfigurationManager.class).getCoopConfiguration();
        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage(), e);
            throw new IllegalStateException("An exception occurred while trying to get the coop configuration.");
        }
    }

    /**
     * Restores state with this precedence: saved instance state first, then the arguments. It then
     * either fetches the account data or reuses the lists it has and only subscribes to payment
     * extensions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View listView = inflater.inflate(R.layout.fragment_billable_list, container, false);

        Bundle args = getArguments();
        if (savedInstanceState != null) {
            accountsReceivableAccounts = savedInstanceState.getParcelableArrayList(ACCOUNTS_RECEIVABLE_ACCOUNTS);
            miscellaneousReceivableCustomers = savedInstanceState.getParcelableArrayList(MISCELLANEOUS_RECEIVABLE_CUSTOMERS);
            paymentExtensions = savedInstanceState.getParcelableArrayList(PAYMENT_EXTENSIONS);
            // The saved position is read back but not reapplied to the list here. The list only
            // checks an item again when makeSelection runs.
            selPos = savedInstanceState.getInt(SEL_POS);
            recurringPaymentMethods = unbundleRecurringPaymentMethods(savedInstanceState.getBundle(RECURRING_PAYMENT_METHODS));
            fragmentConfiguration = savedInstanceState.getParcelable(CONFIGURATION);
            isEnabled = savedInstanceState.getBoolean("isEnabled");
            showDueAmounts = savedInstanceState.getBoolean(SHOW_DUE_AMOUNTS);
            isLoaded = savedInstanceState.getBoolean(IS_LOADED);
        } else if(args != null) {
            accountsReceivableAccounts = args.getParcelableArrayList("coop.nisc.android.core.AccountList");
            miscellaneousReceivableCustomers = args.getParcelableArrayList("coop.nisc.android.core.miscellaneousReceivableCustomerList");
            fragmentConfiguration = getArguments().getParcelable(CONFIGURATION);
            isEnabled = args.getBoolean("isEnabled");
            showDueAmounts = args.getBoolean(SHOW_DUE_AMOUNTS);
        }

        // Fetches when no account list is available or when forceRefresh is set. forceRefresh is
        // saved as part of the Configuration, so a fragment created with it set fetches again
        // after every restore.
        boolean loadAccounts = ((accountsReceivableAccounts == null) || fragmentConfiguration.forceRefresh);
        if (loadAccounts) {
            getAccounts();
        } else {
            // setupObserver creates paymentExtensionsViewModel, so it has to run before the next
            // line. The argument is true exactly when no extensions list was restored.
            setupObserver();
            paymentExtensionsViewModel.getPaymentExtensions(paymentExtensions == null);
        }

        return listView;
    }

    /**
     * Re-applies the loading or content state each time the fragment resumes, because isLoaded may
     * have changed while it was in the background.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(isLoaded) removeLoadingView();
        else showLoadingView();
    }

    /**
     * Builds the list chrome: header, background and bottom padding. It binds at once only when
     * both the accounts and the extensions are already known.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The summary header over the list: total due and next due date (filled by setOverallDetails).
        headerView = getLayoutInflater().inflate(R.layout.billable_list_header, getListView(), false);
        totalAmountDueView = (TextView) headerView.findViewById(R.id.total_amount_due);
        nextDueDateView = (TextView) headerView.findViewById(R.id.next_due_date);
        nextDueDateLbl = (TextView) headerView.findViewById(R.id.next_due_date_lbl);
        // The header is added before bindList runs, so it is already in place when bindList calls
        // setListAdapter. It is not selectable, because isSelectable is false.
        getListView().addHeaderView(headerView, null, false);
        headerViewVisible = true;

        // This is true after a restore that carried both lists. Otherwise bindList runs later from
        // a view model callback.
        if (accountsReceivableAccounts != null && paymentExtensions != null) {
            bindList();

            // Remove the header if this is a single account that isn't a miscellaneous customer.
            if (accountsReceivableAccounts.size() == 1 && miscellaneousReceivableCustomers.isEmpty()) {
                if (headerView != null) {
                    getListView()
                            .removeHeaderView(headerView);

                    headerViewVisible = false;
                }
            }
        }


        getListView().setBackgroundColor(getContext().getResources().getColor(R.color.fragment_background));

        // add some padding between the bottom of the list and the navigation
        getListView().setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.card_bottom_padding));
        // With clipping off, rows scroll into the bottom padding instead of being cut off above
        // it.
        getListView().setClipToPadding(false);
    }

    /**
     * Writes under the same keys that onCreateView reads. The recurring-payment map is flattened
     * to a nested Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        bundle.putParcelableArrayList(ACCOUNTS_RECEIVABLE_ACCOUNTS, this.accountsReceivableAccounts);
        // The field is a List, but Bundle needs an ArrayList, so the list is converted first.
        bundle.putParcelableArrayList(MISCELLANEOUS_RECEIVABLE_CUSTOMERS, UtilCollection.toArrayList(this.miscellaneousReceivableCustomers));
        bundle.putInt(SEL_POS, selPos);
        bundle.putBundle(RECURRING_PAYMENT_METHODS, bundleRecurringPaymentMethods(recurringPaymentMethods));
        bundle.putParcelable(CONFIGURATION, this.fragmentConfiguration);
        bundle.putBoolean("isEnabled", this.isEnabled);
        bundle.putBoolean(SHOW_DUE_AMOUNTS, this.showDueAmounts);
        bundle.putBoolean(IS_LOADED, this.isLoaded);
        if (this.paymentExtensions != null) {
            bundle.putParcelableArrayList(PAYMENT_EXTENSIONS, this.paymentExtensions);
        }
    }

    /**
     * The position counts the header row when it is shown. makeSelection removes that offset.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        makeSelection(position);
    }



    /**
     * Subscribes to the extensions LiveData with three callbacks. On load it stores the list and
     * binds once accounts are known. On error it logs, falls back to an empty list and still
     * binds, so the accounts appear without extensions. While loading it marks the fragment
     * unloaded and shows the spinner.
     */
    private void setupObserver() {
        paymentExtensionsViewModel = ViewModelProviders.of(this).get(PaymentExtensionsViewModel.class);

        Function1<ArrayList<PaymentExtension>, Unit> onExtensionsLoaded = new Function1<ArrayList<PaymentExtension>, Unit>() {
            @Override
            public Unit invoke(ArrayList<PaymentExtension> paymentExtensions) {
                BillableListFragment.this.paymentExtensions = paymentExtensions;

                if (BillableListFragment.this.accountsReceivableAccounts != null) {
                    bindList();
                }

                return null;
            }
        };

        Function1<Throwable, Unit> onExtensionsError = new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                Logger.w(getClass(), "A problem occurred fetching payment extensions", throwable);

                // An empty list instead of null lets bindList and the adapter go ahead as if no
                // extensions exist.
                paymentExtensions = new ArrayList<>();
                if (BillableListFragment.this.accountsReceivableAccounts != null) {
                    bindList();
                }

                return null;
            }
        };

        Function0<Unit> onExtensionsLoading = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                isLoaded = false;
                showLoadingView();
                return null;
            }
        };

        paymentExtensionsViewModel.getLivePaymentExtensions().observe(
                this,
                new LoadableResourceObserver<>(
                        onExtensionsLoaded,
                        onExtensionsError,
                        onExtensionsLoading
                )
        );
    }

    /**
     * Fetches accounts, customers and extensions together for the stored email address. Result
     * code 300 is the only one accepted; any other code throws IllegalStateException from the
     * callback. When the fetch finds neither accounts nor invoices, the no-accounts dialog is
     * shown instead of binding.
     */
    private void getAccounts() {
        billPayViewModel = ViewModelProviders.of(this).get(BillPayViewModel.class);

        Function1<BillPayViewModel.BillPayData, Unit> onBillPayDataLoaded = new Function1<BillPayViewModel.BillPayData, Unit>() {
            @Override
            public Unit invoke(BillPayViewModel.BillPayData data) {
                AccountRetrievalResult result = data.getAccountRetrievalResult();
                List<Customer> customers = data.getCustomers();
                List<PaymentExtension> extensions = data.getExtensions();

                int resultCode = result.getResultCode();
                switch (resultCode) {
                    case 300:
                        BillableListFragment.this.accountsReceivableAccounts = result.getAccounts();
                        BillableListFragment.this.miscellaneousReceivableCustomers = customers;
                        // The extensions are copied into a new ArrayList, because the field and
                        // saved state need an ArrayList.
                        BillableListFragment.this.paymentExtensions = new ArrayList<>(extensions);

                        // A fetch with no accounts and zero invoices counts as empty, even if it
                        // returned customers.
                        if (UtilCollection.isNullOrEmpty(BillableListFragment.this.accountsReceivableAccounts) && UtilCustomer.countInvoices(customers) == 0) {
                            handleNoAccounts();
                        } else {
                            bindList();
                        }
                        break;
                    default:
                        throw new IllegalStateException("Result code [" + resultCode + "] is invalid");
                }
                return null;
            }
        };

        Function1<Throwable, Unit> onBillPayDataError = new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable error) {
                // JVM Errors are rethrown wrapped. Everything else is treated as an Exception.
                if (error instanceof Error) {
                    throw new Error(error);
                }

                Exception exception = (Exception) error;

                // A DataProviderException with code 400 gets the no-internet message. Every other
                // failure gets the generic message. Both show the message with true as the third
                // argument.
                if (exception instanceof DataProviderException && ((DataProviderException) exception).getResultCode() == 400) {
                    showMessageView(
                            getString(R.string.generic_dialog_title_error),
                            getString(R.string.account_text_unable_to_get_accounts_no_internet),
                            true
                    );
                } else {
                    showMessageView(
                            getString(R.string.generic_dialog_title_error),
                            getString(R.string.account_text_unable_to_get_accounts),
                            true
                    );
                }

                // Marked loaded so that onResume shows the message rather than the spinner.
                isLoaded = true;
                removeLoadingView();
                return null;
            }
        };

        Function0<Unit> onBillPayDataLoading = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                isLoaded = false;
                showLoadingView();
                return null;
            }
        };

        // An empty string is used when no email has been stored.
        String email = preferences.getString("email", "");
        billPayViewModel.getBillPayData(email, false).observe(
                this,
                new LoadableResourceObserver<>(onBillPayDataLoaded, onBillPayDataError, onBillPayDataLoading)
        );
    }

    /**
     * When the header is showing, list position 0 is the header itself, so it clears the selection
     * (-1) and notifies nobody. With the header showing, every other position is shifted down by
     * one before the adapter lookup. A null item ends the call without a callback.
     */
    private void makeSelection(int position) {
        selPos = position;
        // The row is checked before the header test, so a tap on the header still calls
        // setItemChecked for position 0.
        getListView().setItemChecked(position, true);

        if (position == 0 && headerViewVisible) {
            selPos = -1;

        } else {
            // Example: with the header showing, a tap at position 3 reads adapter item 2. After
            // bindList removes the header and calls makeSelection(1), adapter item 1 is read
            // directly.
            BillableAdapter.Billable billable = (BillableAdapter.Billable) adapter.getItemOrNull(headerViewVisible ? position - 1 : position);
            if (billable == null) {
                return;
            }

            // A billable of any other type ends the call with no callback.
            if (billable.getType() == AccountType.ACCOUNTS_RECEIVABLE) {
                listener.onAccountSelected(billable.getAccountsReceivableAccount());
            } else if (billable.getType() == AccountType.MISCELLANEOUS_RECEIVABLE) {
                listener.onInvoiceSelected(billable.getInvoice(), billable.getMiscellaneousReceivableCustomer(), billable.getMiscellaneousReceivableAccountID());
            }
        }
    }

    /**
     * Needs accountsReceivableAccounts, miscellaneousReceivableCustomers, fragmentConfiguration
     * and configuration to be non-null. It changes the account list, the customer list and each
     * customer's invoice list in place, so the filtered state is what gets saved later. It then
     * rebuilds the adapter, refreshes the header and decides on auto-selection, removing the
     * header or showing the no-accounts dialog.
     */
    void bindList() {
        // Removes all inactive accounts
        if (!fragmentConfiguration.includeInactiveAccounts) {
            accountsReceivableAccounts = UtilAccount.getActiveAccounts(accountsReceivableAccounts);
        }

        // Removes duplicate accounts based on the account number
        if (!fragmentConfiguration.showDuplicateAccounts) {
            accountsReceivableAccounts = UtilAccount.removeAccountsWithSameAccountNumber(accountsReceivableAccounts);
        }

        // remove prepaid and, if configured, non-payable accounts
        Iterator<Account> accountIterator = accountsReceivableAccounts.listIterator();
        while (accountIterator.hasNext()) {
            Account account = accountIterator.next();
            // The continue matters: it keeps the payable test below from calling remove a second
            // time on an account already removed, which Iterator.remove would reject.
            if (!fragmentConfiguration.includePrepaid && UtilAccount.isAccountPrepaid(account)) {
                accountIterator.remove();
                continue;
            }

            // compareTo(...) < 1 means a total due of zero or less. So 0.00 is removed and 12.50
            // is kept. BigDecimal.compareTo ignores scale, so 0 and 0.00 count as equal.
            if (fragmentConfiguration.showOnlyPayable && account.getSummary().getTotalAmtDue().compareTo(BigDecimal.ZERO) < 1) {
                accountIterator.remove();
            }
        }

        // filter invoices and customers according to the configuration
        Iterator<Customer> customerIterator = miscellaneousReceivableCustomers.listIterator();
        while (customerIterator.hasNext()) {
            Customer customer = customerIterator.next();
            List<Invoice> invoices = customer.getInvoices();
            // Clearing the customer's own list leaves the later steps with an empty list. Step 513
            // then drops the customer unless showAllCustomers is set.
            if (!fragmentConfiguration.includeInvoices && !UtilCollection.isNullOrEmpty(invoices)) {
                invoices.clear();
            }

            if (fragmentConfiguration.showOnlyPayable && invoices != null) {
                Iterator<Invoice> invoiceListIterator = invoices.listIterator();
                while (invoiceListIterator.hasNext()) {
                    // The same rule as for accounts: invoices with a balance of zero or less are
                    // removed.
                    if (invoiceListIterator.next().getBalanceDue().compareTo(BigDecimal.ZERO) < 1) {
                        invoiceListIterator.remove();
                    }
                }
            }

            // Keeps the first invoice per account ID, in list order. Invoices for accounts A, B, A
            // become A, B. Null account IDs also collapse into one invoice.
            if (fragmentConfiguration.rollUpInvoices && invoices != null) {
                Iterator<Invoice> invoiceIterator = invoices.listIterator();
                ArrayList<String> alreadyAddedInvoices = new ArrayList<>();
                while (invoiceIterator.hasNext()) {
                    Invoice invoice = invoiceIterator.next();

                    if (alreadyAddedInvoices.contains(invoice.getAccountId())) {
                        invoiceIterator.remove();

                    } else {
                        alreadyAddedInvoices.add(invoice.getAccountId());
                    }
                }
            }

            // Drops a customer whose invoice list ended up null or empty, unless showAllCustomers
            // is set.
            if (!fragmentConfiguration.showAllCustomers && UtilCollection.isNullOrEmpty(invoices)) {
                customerIterator.remove();
            }
        }

        // The keys are customer numbers as strings, and each value lists every billable for that
        // customer.
        Map<String, List<BillableAdapter.Billable>> customerToBillablesMap = generateCustomerToBillablesMap();

        adapter = new BillableAdapter(
                getActivity(),
                configuration.getSettings(),
                paymentExtensions,
                configuration.getSettings().getShowPaymentExtensions(),
                isEnabled,
                showDueAmounts,
                fragmentConfiguration.rollUpInvoices,
                fragmentConfiguration.showTags,
                fragmentConfiguration.showOnlyAccountNumberAndAddress,
                fragmentConfiguration.overrideAccountMessage
        );
        // A fresh adapter replaces the previous one on every bind, so groups are never added
        // twice.
        setListAdapter(adapter);

        // Groups are added in HashMap iteration order, which follows no particular sorting. Only
        // the entries inside each group are sorted.
        for (Map.Entry<String, List<BillableAdapter.Billable>> entry : customerToBillablesMap.entrySet()) {
            ArrayAdapter<BillableAdapter.Billable> internalAdapter = new ArrayAdapter<BillableAdapter.Billable>(getActivity(), 0);
            Collections.sort(entry.getValue(), getComparator());
            for (BillableAdapter.Billable billable : entry.getValue()) {
                internalAdapter.add(billable);
            }

            // get(0) is always valid here: every list from generateCustomerToBillablesMap holds at
            // least one billable, because convert never returns an empty list and each account
            // adds one entry.
            String headerName = entry.getValue().get(0).getCustomerName();
            adapter.addGroup(headerName, internalAdapter);
        }
        adapter.notifyDataSetChanged();

        setOverallDetails();

        // With exactly one entry left, the header is dropped. If alwaysShowList is set, that entry
        // is selected at once, and a single-pane host is then finished.
        if (UtilAccount.countOfAccounts(miscellaneousReceivableCustomers, accountsReceivableAccounts) == 1) {
            if (headerView != null) {
                getListView().removeHeaderView(headerView);
                headerViewVisible = false;
            }
            if (fragmentConfiguration.alwaysShowList) {
                makeSelection(1);

                // The only entry has been selected, so a single-pane host no longer needs the list.
                if (getActivity() instanceof BaseSinglePaneActivity) {
                    getActivity().finish();
                }
            }
        } else {
            // With two or more entries, the header is hidden only when the total due is exactly
            // zero. With no accounts and no invoices left, the no-accounts dialog is shown.
            if (hasPayables()) {
                BigDecimal total = UtilAccount.calculateTotalAmountDue(accountsReceivableAccounts, miscellaneousReceivableCustomers);
                if (total.compareTo(BigDecimal.ZERO) == 0 && headerView != null) {
                    getListView().removeHeaderView(headerView);
                    headerViewVisible = false;
                }
            } else {
                handleNoAccounts();
            }
        }

        // Reached on every branch, including the dialog and the finished-activity cases, so the
        // spinner is always cleared.
        isLoaded = true;
        removeLoadingView();
    }

    /**
     * Groups customers first, then accounts, by customer number. Customers that share an id are
     * merged into one list. An account whose custNbr is 123 joins the group keyed "123", so it
     * shares a group with a customer whose id is "123".
     */
    private Map<String, List<BillableAdapter.Billable>> generateCustomerToBillablesMap() {
        Map<String, List<BillableAdapter.Billable>> custNbrToBillables = new HashMap<>();

        // Sorts the field itself, so the account order changes outside this method as well.
        Collections.sort(accountsReceivableAccounts, UtilAccount.ACCOUNT_CUSTOMER_AND_ACCOUNT_NUMBER_COMPARATOR);

        if (!UtilCollection.isNullOrEmpty(miscellaneousReceivableCustomers)) {
            for (Customer customer : miscellaneousReceivableCustomers) {
                List<Invoice> invoices = customer.getInvoices();
                List<BillableAdapter.Billable> customerBillables = custNbrToBillables.get(customer.getId());
                if (customerBillables != null) {
                    customerBillables.addAll(convert(invoices, customer, fragmentConfiguration));
                } else {
                    custNbrToBillables.put(customer.getId(), convert(invoices, customer, fragmentConfiguration));
                }
            }
        }

        if (!UtilCollection.isNullOrEmpty(accountsReceivableAccounts)) {
            for (Account account : accountsReceivableAccounts) {
                List<BillableAdapter.Billable> customerBillables = custNbrToBillables.get(String.valueOf(account.getSummary().getId().getCustNbr()));
                if (customerBillables == null) {
                    customerBillables = new ArrayList<>();
                    custNbrToBillables.put(String.valueOf(account.getSummary().getId().getCustNbr()), customerBillables);
                }
                customerBillables.add(new BillableAdapter.Billable(account));
            }
        }

        return custNbrToBillables;
    }

    /**
     * Converts a {@link Customer} or a list of {@link Invoice}s to a list of {@link BillableAdapter.Billable}s,
     * depending upon the configuration.
     *
     * @param invoices The list of {@link Invoice}s to convert to Billables.
     * @param customer The {@link Customer} to convert to a Billable.
     * @param configuration Whether to use a list of Invoices to convert, or to show the entire customer. Used for all Miscellaneous Customers.
     * @return the Billables for the customer
     */
    private static List<BillableAdapter.Billable> convert(List<Invoice> invoices, Customer customer, Configuration configuration) {
        List<BillableAdapter.Billable> billables = new ArrayList<>();

        // Example: with useInvoiceList set and two invoices, the result is two invoice billables.
        // A customer with account IDs "A", "" and "B" instead gives three: one for A, one
        // customer-level entry for the blank ID, and one for B.
        if (configuration.useInvoiceList && !UtilCollection.isNullOrEmpty(invoices)) {
            for (Invoice invoice : invoices) {
                billables.add(new BillableAdapter.Billable(invoice, customer));
            }
        } else if (UtilCollection.isNullOrEmpty(customer.getAccountIds())) {
            billables.add(new BillableAdapter.Billable(customer));

        } else {
            for (String accountID : customer.getAccountIds()) {
                if (!UtilString.isNullOrEmpty(accountID)) {
                    billables.add(new BillableAdapter.Billable(customer, accountID));
                } else {
                    billables.add(new BillableAdapter.Billable(customer));
                }
            }
        }

        return billables;
    }

    /**
     * Returns without doing anything if the header has not been inflated yet. The due-date text is
     * left as it was when no earliest due date exists.
     */
    private void setOverallDetails() {
        if (totalAmountDueView == null) return;

        BigDecimal amtDue = UtilAccount.calculateTotalAmountDue(
                accountsReceivableAccounts,
                miscellaneousReceivableCustomers
        );
        totalAmountDueView.setText(UtilCurrency.formatCurrency(amtDue));

        Date earliestDueDate = UtilAccount.calculateEarliestDueDate(
                accountsReceivableAccounts,
                miscellaneousReceivableCustomers
        );
        if (earliestDueDate != null) {
            nextDueDateView.setText(DUE_DATE_FORMAT.format(earliestDueDate));
        }
    }

    /**
     * Does nothing once the fragment is detached. The host must be a BaseActivity for the cast to
     * succeed.
     */
    private void handleNoAccounts() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showMessageDialog(
                    getString(R.string.generic_dialog_title_error),
                    getString(R.string.bill_pay_dialog_no_accounts),
                    true,
                    NO_ACCOUNTS_DIALOG_TAG
            );
        }
    }

    /**
     * Counts accounts plus invoices. Customers that have no invoices do not count toward payables.
     */
    private boolean hasPayables() {
        return accountsReceivableAccounts.size() + UtilCustomer.countInvoices(miscellaneousReceivableCustomers) > 0;
    }

    /**
     * Two receivable accounts sort by customer number descending, then account number ascending.
     * Both are compared as strings, so "10" sorts before "9". Two miscellaneous entries that both
     * have invoices sort by due date, earliest first, ahead of miscellaneous entries without one.
     * Receivable accounts come before miscellaneous entries.
     */
    private static Comparator<BillableAdapter.Billable> getComparator() {
        return new Comparator<BillableAdapter.Billable>() {
            @Override
            public int compare(BillableAdapter.Billable lhs, BillableAdapter.Billable rhs) {
                if (lhs.getType() == AccountType.ACCOUNTS_RECEIVABLE && rhs.getType() == AccountType.ACCOUNTS_RECEIVABLE) {
                    int result = rhs.getAccountsReceivableAccount().getSummary().getId().getCustNbr().toString().compareTo(lhs.getAccountsReceivableAccount().getSummary().getId().getCustNbr().toString());
                    if (result == 0) {
                        return lhs.getAccountsReceivableAccount().getSummary().getId().getAcctNbr().toString().compareTo(rhs.getAccountsReceivableAccount().getSummary().getId().getAcctNbr().toString());
                    }
                    return result;
                } else if (lhs.getType() == AccountType.MISCELLANEOUS_RECEIVABLE && rhs.getType() == AccountType.MISCELLANEOUS_RECEIVABLE) {
                    if (lhs.getInvoice() != null && rhs.getInvoice() != null) {
                        // Both invoices must have a non-null due date for this comparison.
                        return lhs.getInvoice().getDueOn().compareTo(rhs.getInvoice().getDueOn());
                    }
                    // Boolean.compare(false, true) is -1, so the entry that has an invoice sorts
                    // first.
                    return Boolean.compare(lhs.getInvoice() == null, rhs.getInvoice() == null);
                }
                return lhs.getType() == AccountType.ACCOUNTS_RECEIVABLE ? -1 : 1;
            }
        };
    }

    /**
     * An immutable set of display and filter flags, created through Builder. It is Parcelable so
     * it can travel in the fragment arguments and in saved state.
     */
    public static class Configuration implements Parcelable {

        final boolean showAllAccounts;
        final boolean showOnlyPayable;
        final boolean loadRecurringPaymentMethods;
        final boolean includePrepaid;
        final boolean forceRefresh;
        final boolean alwaysShowList;
        final boolean includeInvoices;
        final boolean rollUpInvoices;
        final boolean showAllCustomers;
        final boolean includeInactiveAccounts;
        final boolean useInvoiceList;
        final boolean showTags;
        final boolean showDuplicateAccounts;
        final boolean showOnlyAccountNumberAndAddress;
        final boolean overrideAccountMessage;

        /**
         * Flags without an explicit initializer start false. alwaysShowList, includeInvoices,
         * useInvoiceList, showTags and showDuplicateAccounts start true.
         */
        @SuppressWarnings("unused")
        public static class Builder {
            boolean showAllAccounts;
            boolean showOnlyPayable;
            boolean loadRecurringPaymentMethods = false;
            boolean includePrepaid;
            boolean forceRefresh;
            boolean alwaysShowList = true;
            boolean includeInvoices = true;
            boolean rollUpInvoices = false;
            boolean showAllCustomers = false;
            boolean includeInactiveAccounts = false;
            boolean useInvoiceList = true;
            boolean showTags = true;
            boolean showDuplicateAccounts = true;
            boolean showOnlyAccountNumberAndAddress = false;
            boolean overrideAccountMessage = false;

            public Builder showAllAccounts(boolean showAllAccounts) {
                this.showAllAccounts = showAllAccounts;
                return this;
            }

            public Builder showOnlyPayable(boolean showOnlyPayable) {
                this.showOnlyPayable = showOnlyPayable;
                return this;
            }

            public Builder loadRecurringPaymentMethods(boolean loadRecurringPaymentMethods) {
                this.loadRecurringPaymentMethods = loadRecurringPaymentMethods;
                return this;
            }

            public Builder includePrepaid(boolean includePrepaid) {
                this.includePrepaid = includePrepaid;
                return this;
            }

            public Builder forceRefresh(boolean forceRefresh) {
                this.forceRefresh = forceRefresh;
                return this;
            }

            public Builder alwaysShowList(boolean alwaysShowList) {
                this.alwaysShowList = alwaysShowList;
                return this;
            }

            public Builder includeInvoices(boolean includeInvoices) {
                this.includeInvoices = includeInvoices;
                return this;
            }

            public Builder rollUpInvoices(boolean rollUpInvoices) {
                this.rollUpInvoices = rollUpInvoices;
                return this;
            }

            public Builder showAllCustomers(boolean showAllCustomers) {
                this.showAllCustomers = showAllCustomers;
                return this;
            }

            public Builder includeInactiveAccounts(boolean includeInactiveAccounts) {
                this.includeInactiveAccounts = includeInactiveAccounts;
                return this;
            }

            public Builder useInvoiceList(boolean useInvoiceList) {
                this.useInvoiceList = useInvoiceList;
                return this;
            }

            public Builder showTags(boolean showTags) {
                this.showTags = showTags;
                return this;
            }

            public Builder showDuplicateAccounts(boolean showDuplicateAccounts) {
                this.showDuplicateAccounts = showDuplicateAccounts;
                return this;
            }

            public Builder showOnlyAccountNumberAndAddress(boolean showOnlyAccountNumberAndAddress) {
                this.showOnlyAccountNumberAndAddress = showOnlyAccountNumberAndAddress;
                return this;
            }

            public Builder overrideAccountMessage(boolean overrideAccountMessage) {
                this.overrideAccountMessage = overrideAccountMessage;
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }

        Configuration(Builder builder) {
            showAllAccounts = builder.showAllAccounts;
            showOnlyPayable = builder.showOnlyPayable;
            loadRecurringPaymentMethods = builder.loadRecurringPaymentMethods;
            includePrepaid = builder.includePrepaid;
            forceRefresh = builder.forceRefresh;
            alwaysShowList = builder.alwaysShowList;
            includeInvoices = builder.includeInvoices;
            rollUpInvoices = builder.rollUpInvoices;
            showAllCustomers = builder.showAllCustomers;
            includeInactiveAccounts = builder.includeInactiveAccounts;
            useInvoiceList = builder.useInvoiceList;
            showTags = builder.showTags;
            showDuplicateAccounts = builder.showDuplicateAccounts;
            showOnlyAccountNumberAndAddress = builder.showOnlyAccountNumberAndAddress;
            overrideAccountMessage = builder.overrideAccountMessage;
        }

        /**
         * Reads the flags in exactly the order writeToParcel writes them. A new flag must be added
         * at the same position in both methods, or every later flag would be read into the wrong
         * field.
         */
        protected Configuration(Parcel in) {
            EnhancedParcel parcel = new EnhancedParcel(in);

            showAllAccounts = parcel.readBoolean();
            showOnlyPayable = parcel.readBoolean();
            loadRecurringPaymentMethods = parcel.readBoolean();
            includePrepaid = parcel.readBoolean();
            forceRefresh = parcel.readBoolean();
            alwaysShowList = parcel.readBoolean();
            includeInvoices = parcel.readBoolean();
            rollUpInvoices = parcel.readBoolean();
            showAllCustomers = parcel.readBoolean();
            includeInactiveAccounts = parcel.readBoolean();
            useInvoiceList = parcel.readBoolean();
            showTags = parcel.readBoolean();
            showDuplicateAccounts = parcel.readBoolean();
            showOnlyAccountNumberAndAddress = parcel.readBoolean();
            overrideAccountMessage = parcel.readBoolean();
        }

        /**
         * Writes every flag as a boolean through EnhancedParcel, matching the read order in the
         * Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int i) {
            EnhancedParcel parcel = new EnhancedParcel(dest);

            parcel.writeBoolean(showAllAccounts);
            parcel.writeBoolean(showOnlyPayable);
            parcel.writeBoolean(loadRecurringPaymentMethods);
            parcel.writeBoolean(includePrepaid);
            parcel.writeBoolean(forceRefresh);
            parcel.writeBoolean(alwaysShowList);
            parcel.writeBoolean(includeInvoices);
            parcel.writeBoolean(rollUpInvoices);
            parcel.writeBoolean(showAllCustomers);
            parcel.writeBoolean(includeInactiveAccounts);
            parcel.writeBoolean(useInvoiceList);
            parcel.writeBoolean(showTags);
            parcel.writeBoolean(showDuplicateAccounts);
            parcel.writeBoolean(showOnlyAccountNumberAndAddress);
            parcel.writeBoolean(overrideAccountMessage);
        }

        @Override
        public int describeContents() {
            // Returns 0 because the parcel carries only booleans and no file descriptors.
            return 0;
        }

        /**
         * Bundle.getParcelable uses CREATOR to rebuild the Configuration from the arguments or
         * from saved state.
         */
        public static final Creator<Configuration> CREATOR = new Creator<Configuration>() {
            @Override
            public Configuration createFromParcel(Parcel in) {
                return new Configuration(in);
            }

            @Override
            public Configuration[] newArray(int size) {
                return new Configuration[size];
            }
        };
    }
}
