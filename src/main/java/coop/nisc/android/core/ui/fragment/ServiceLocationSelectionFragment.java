/*
 * Lists the user's service locations grouped by customer, either inline or as a dialog, and
 * reports the chosen or auto-chosen location to the hosting activity through AccountListContext.
 * Accounts arrive through an RxJava subscription to AccountRetrievalModelController, and payment
 * extensions arrive through a ViewModel's LiveData. Whichever of the two arrives second calls
 * bindAccounts, which builds the grouped adapter. Both lists and the display flags are saved with
 * the instance state, so a restore that has both rebinds without loading again. A loading view
 * covers the wait, and a usage prefetch event can end it when the fragment was told to wait for
 * usage.
 */
package coop.nisc.android.core.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

import com.squareup.otto.Subscribe;

import coop.nisc.android.core.R;
import coop.nisc.android.core.accounts.AbstractAccountListSubscriber;
import coop.nisc.android.core.accounts.AccountRetrievalModelController;
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick;
import coop.nisc.android.core.dependencyinjection.provider.Injector;
import coop.nisc.android.core.event.usage.PrefetchCompletedEvent;
import coop.nisc.android.core.log.impl.Logger;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.payment.PaymentExtension;
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation;
import coop.nisc.android.core.pojo.servicelocation.ServiceStatus;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;
import coop.nisc.android.core.pojo.utility.CoopConfiguration;
import coop.nisc.android.core.pojo.utility.CoopSettings;
import coop.nisc.android.core.pojo.utility.UsageFetchManager;
import coop.nisc.android.core.ui.activity.BaseActivity;
import coop.nisc.android.core.ui.activity.BaseSinglePaneActivity;
import coop.nisc.android.core.ui.adapter.LocationAdapter;
import coop.nisc.android.core.ui.widget.ContentEmptyProgressView;
import coop.nisc.android.core.util.UtilAccount;
import coop.nisc.android.core.util.UtilCollection;
import coop.nisc.android.core.viewmodel.LoadableResourceObserver;
import coop.nisc.android.core.viewmodel.PaymentExtensionsViewModel;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ServiceLocationSelectionFragment extends EmptyViewListFragment {

    public static final String TAG = "ServiceLocationSelectionFragment";
    static final String ERROR_DIALOG_TAG = "errorDialog";
    private static final String ACCOUNTS = "accounts";
    private static final String SETTINGS = "settings";
    private static final String ONLY_SHOW_ACCOUNTS_THAT_CAN_REPORT_OUTAGES = "onlyShowAccountsThatCanReportOutages";
    private static final String TAG_LOADING_ACCOUNTS = "loadingAccounts";
    private static final String LOADING_ACCOUNTS = "loadingAccounts";
    private static final String PAYMENT_EXTENSIONS = "paymentExtensions";
    private static final String DISPLAY_BY_SERVICE_TYPE = "displayByServiceType";
    private static final String HIDE_TAGS = "hideTags";
    private static final String SHOW_SERVICE_DESCRIPTION = "showServiceDescription";
    private static final String VALID_LOCATIONS = "validLocations";
    private static final String WAIT_FOR_USAGE = "waitForUsage";
    /**
     * Null until passed in the arguments, restored, or received from the subscriber. bindAccounts
     * sorts this list in place.
     */
    ArrayList<Account> accounts;
    /**
     * Set true by the view model's loading callback and false on its success or error; onResume
     * uses it to decide whether to show the loading view again.
     */
    boolean loadingAccounts;
    boolean onlyShowAccountsThatCanReportOutages;
    CoopSettings settings;
    boolean hideTags = false;
    boolean showServiceDescription = true;
    @Inject
    UsageFetchManager usageFetchManager;
    AccountListContext accountListContext;
    ContentEmptyProgressView loadingIndicator;
    /**
     * Null means the extensions have not arrived yet. A failed fetch stores an empty list instead,
     * so binding can still go ahead.
     */
    ArrayList<PaymentExtension> paymentExtensions;
    CoopConfiguration configuration;
    boolean validLocations = false;
    /**
     * When true, the loading view stays up after binding until usageFetchManager reports the usage
     * fetch is complete.
     */
    boolean waitForUsage = false;
    @Inject
    AccountRetrievalModelController controller;
    private LocationAdapter adapter;
    /**
     * Subscription to the account flowable. It is null until the first load that has no accounts,
     * and disposed in onPause.
     */
    private Disposable disposable;
    private PaymentExtensionsViewModel paymentExtensionsViewModel;

    /**
     * Builds an instance with no preset accounts, so the accounts are always fetched from the
     * controller; hideTags keeps its default of false.
     */
    public static ServiceLocationSelectionFragment createInstance(boolean displayByServiceType, boolean onlyShowAccountsThatCanReportOutages, CoopSettings settings, boolean waitForUsage) {
        Bundle bundle = new Bundle(4);
        bundle.putBoolean(DISPLAY_BY_SERVICE_TYPE, displayByServiceType);
        bundle.putBoolean(ONLY_SHOW_ACCOUNTS_THAT_CAN_REPORT_OUTAGES, onlyShowAccountsThatCanReportOutages);
        bundle.putParcelable(SETTINGS, settings);
        bundle.putBoolean(WAIT_FOR_USAGE, waitForUsage);
        ServiceLocationSelectionFragment fragment = new ServiceLocationSelectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds an instance with preset accounts; a non-null list here skips the account
     * subscription, and only the payment extensions are loaded.
     */
    public static ServiceLocationSelectionFragment createInstance(boolean displayByServiceType, boolean onlyShowAccountsThatCanReportOutages, ArrayList<Account> accounts, CoopSettings settings, boolean hideTags, boolean waitForUsage) {
        Bundle bundle = new Bundle(6);
        bundle.putBoolean(DISPLAY_BY_SERVICE_TYPE, displayByServiceType);
        bundle.putBoolean(ONLY_SHOW_ACCOUNTS_THAT_CAN_REPORT_OUTAGES, onlyShowAccountsThatCanReportOutages);
        bundle.putParcelable(SETTINGS, settings);
        bundle.putParcelableArrayList("coop.nisc.android.core.AccountList", accounts);
        bundle.putBoolean(HIDE_TAGS, hideTags);
        bundle.putBoolean(WAIT_FOR_USAGE, waitForUsage);
        ServiceLocationSelectionFragment fragment = new ServiceLocationSelectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The host must implement AccountListContext, and the coop configuration must be available,
     * because bindAccounts reads its settings. Any failure to get the configuration is logged and
     * then rethrown as IllegalStateException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            accountListContext = (AccountListContext) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("activity must implement AccountListContext");
        }

        Injector injector = SmartHubToothpick.getInjector();
        try {
            ConfigurationManager configurationManager = injector.getInstance(ConfigurationManager.class);
            configuration = configurationManager.getCoopConfiguration();
        } catch (Exception e) {
            Logger.w(getClass(), e.getMessage(), e);
            throw new IllegalStateException("An exception occurred while trying to get the coop configuration.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Puts the loading view back in the state recorded in loadingAccounts, for example after
        // the view was rebuilt while a load was still running.
        if (accountListContext != null) {
            if (loadingAccounts) {
                showLoadingView();
            } else {
                removeLoadingView();
            }
        }
        // Starts loading again only when onPause disposed a subscription before any accounts
        // arrived.
        if (accounts == null && disposable != null && disposable.isDisposed())
            loadAccountsAndPaymentExtensions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // In dialog mode the content is built in onCreateDialog instead, so no view is returned
        // here.
        if (getShowsDialog()) return null;
        return super.onCreateView(inflater, group, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // The layout is inflated with a null parent because the AlertDialog supplies the
        // container; inflateCustomViews then sets up the list views inside it.
        View root = getActivity().getLayoutInflater().inflate(R.layout.custom_list_fragment, null);
        inflateCustomViews(root);
        return new AlertDialog.Builder(getActivity())
                .setView(root)
                .setTitle(R.string.account_title_default_account_selection)
                .create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before loadAccountsAndPaymentExtensions, which calls the
        // paymentExtensionsViewModel set up there.
        setupObserver();

        if (savedInstanceState != null) {
            accounts = savedInstanceState.getParcelableArrayList(ACCOUNTS);
            paymentExtensions = savedInstanceState.getParcelableArrayList(PAYMENT_EXTENSIONS);
            loadingAccounts = savedInstanceState.getBoolean(LOADING_ACCOUNTS);
            onlyShowAccountsThatCanReportOutages = savedInstanceState.getBoolean(ONLY_SHOW_ACCOUNTS_THAT_CAN_REPORT_OUTAGES);
            settings = savedInstanceState.getParcelable(SETTINGS);
            hideTags = savedInstanceState.getBoolean(HIDE_TAGS);
            showServiceDescription = savedInstanceState.getBoolean(SHOW_SERVICE_DESCRIPTION);
            validLocations = savedInstanceState.getBoolean(VALID_LOCATIONS);
            waitForUsage = savedInstanceState.getBoolean(WAIT_FOR_USAGE, false);

            // Rebinds at once when both lists survived. Otherwise it loads again, and the load
            // fetches only the accounts that are still missing.
            if (accounts != null && paymentExtensions != null) {
                bindAccounts();
            } else {
                loadAccountsAndPaymentExtensions();
            }
        } else {
            // On a fresh start the preset accounts may be null, which makes the load subscribe to
            // the controller.
            accounts = getArguments().getParcelableArrayList("coop.nisc.android.core.AccountList");
            loadAccountsAndPaymentExtensions();
            onlyShowAccountsThatCanReportOutages = getArguments().getBoolean(ONLY_SHOW_ACCOUNTS_THAT_CAN_REPORT_OUTAGES, false);
            settings = getArguments().getParcelable(SETTINGS);
            hideTags = getArguments().getBoolean(HIDE_TAGS);
            showServiceDescription = getArguments().getBoolean(SHOW_SERVICE_DESCRIPTION, showServiceDescription);
            waitForUsage = getArguments().getBoolean(WAIT_FOR_USAGE, false);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A position that holds no service location gives null and the click is ignored.
        final LocationAdapter.ServiceLocationAndAccount serviceLocationAndAccount = (LocationAdapter.ServiceLocationAndAccount) adapter.getItemOrNull(position);

        if (serviceLocationAndAccount == null) return;

        accountListContext.serviceLocationSelected(serviceLocationAndAccount.account, serviceLocationAndAccount.srvLoc, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the account subscription while paused; onResume starts it again when the accounts
        // have not arrived.
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }

    private void setupObserver() {
        paymentExtensionsViewModel = ViewModelProviders.of(this).get(PaymentExtensionsViewModel.class);
        // Whichever of the accounts and the extensions arrives last triggers bindAccounts; this
        // callback binds only when the accounts are already here.
        Function1<ArrayList<PaymentExtension>, Unit> onSuccess = new Function1<ArrayList<PaymentExtension>, Unit>() {
            @Override
            public Unit invoke(ArrayList<PaymentExtension> payExtList) {
                loadingAccounts = false;
                paymentExtensions = payExtList;

                if (accounts != null)
                    bindAccounts();

                return null;
            }
        };

        // A failed fetch is logged and treated as an empty extension list, so the locations are
        // still shown.
        Function1<Throwable, Unit> onError = new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                Logger.w(getClass(), "A problem occurred fetching payment extensions", throwable);
                loadingAccounts = false;
                paymentExtensions = new ArrayList<PaymentExtension>();
                if (accounts != null)
                    bindAccounts();

                return null;
            }
        };

        Function0<Unit> onLoading = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (accountListContext != null) {
                    showLoadingView();
                }
                loadingAccounts = true;
                return null;
            }
        };
        // The observer is tied to this fragment's lifecycle, so callbacks stop when it is
        // destroyed.
        paymentExtensionsViewModel.getLivePaymentExtensions().observe(this, new LoadableResourceObserver<ArrayList<PaymentExtension>>(onSuccess, onError, onLoading));
    }

    private void loadAccountsAndPaymentExtensions() {
        Bundle args = getArguments();
        // Defaults to false when the fragment was created without arguments.
        boolean displayByServiceType = false;
        if (args != null) {
            displayByServiceType = args.getBoolean(DISPLAY_BY_SERVICE_TYPE, false);
        }

        // Preset or restored accounts skip the controller; the host's getServiceTypeToDisplay
        // result is passed in the retrieval parameters.
        if (accounts == null) {
            AccountRetrievalModelController.Parameters accountParams = new AccountRetrievalModelController.Parameters(false, displayByServiceType, false, accountListContext.getServiceTypeToDisplay());
            disposable = controller.getFlowable(accountParams).subscribeWith(new AccountListSubscriber());
        }
        // Passes true when no extensions are held yet; the result comes back through the observer
        // set up in setupObserver.
        paymentExtensionsViewModel.getPaymentExtensions(paymentExtensions == null);
    }

    /**
     * Needs configuration, accounts and paymentExtensions to be non-null. It builds a new adapter
     * on each call, so calling it again replaces the groups instead of adding to them.
     */
    void bindAccounts() {
        adapter = new LocationAdapter(getActivity(),
                configuration.getSettings(),
                paymentExtensions,
                configuration.getSettings().getShowPaymentExtensions(),
                hideTags,
                showServiceDescription);

        // Both names refer to the same list, so this sort reorders the fragment's accounts field.
        ArrayList<Account> sortedAccounts = accounts;
        Collections.sort(sortedAccounts, UtilAccount.ACCOUNT_NUMBER_ASC_COMPARATOR);
        // With multi-meter usage enabled, groups are keyed by customer name. Otherwise they are
        // keyed by customer number.
        if ((settings != null) && (settings.getMultiMeterUsageEnabled())) {
            bindServiceLocationsToAdapter(sortedAccounts);
        } else {
            HashMap<String, ArrayList<LocationAdapter.ServiceLocationAndAccount>> customerToServiceLocationMap = getCustomerToServiceLocationMap(sortedAccounts);
            // Groups are added in the map's insertion order, so they and the order inside each
            // group follow the account sort.
            for (Map.Entry<String, ArrayList<LocationAdapter.ServiceLocationAndAccount>> entry : customerToServiceLocationMap.entrySet()) {
                ArrayList<LocationAdapter.ServiceLocationAndAccount> serviceLocationAndAccounts = entry.getValue();
                ArrayAdapter<LocationAdapter.ServiceLocationAndAccount> arrayAdapter = new ArrayAdapter<LocationAdapter.ServiceLocationAndAccount>(getActivity(), 0);
                for (LocationAdapter.ServiceLocationAndAccount sla : serviceLocationAndAccounts) {
                    arrayAdapter.add(sla);
                }
                // An account with no service locations can leave an empty list, and that group is
                // skipped.
                if (entry.getValue().size() != 0) {
                    adapter.addGroup(entry.getValue().get(0).account.getDetail().getCustName(), arrayAdapter);
                }
            }
            // The map is empty only when there are no accounts. Then the error message replaces
            // the list and no adapter is set.
            if (customerToServiceLocationMap.entrySet().size() == 0) {
                showMessageView(null, getString(R.string.account_toast_service_location_error), false);
            } else {
                setListAdapter(adapter);
                adapter.notifyDataSetChanged();
                getListView().requestFocus();
            }
        }
        // The loading view is removed only when usage is done or not awaited and no single
        // location was auto-selected. For example, with waitForUsage true and the fetch still
        // running, it stays until onPrefetchCompleted.
        if ((usageFetchManager.isUsageFetchComplete() || !waitForUsage) && !autoSelectIfSingleLocation()) {
            removeLoadingView();
        }
    }

    /**
     * Re-sorts the accounts in place with the customer-and-account-number comparator. The
     * LinkedHashMap then keeps the groups in the order each customer number is first met.
     */
    private HashMap<String, ArrayList<LocationAdapter.ServiceLocationAndAccount>> getCustomerToServiceLocationMap(ArrayList<Account> accounts) {

        final HashMap<String, ArrayList<LocationAdapter.ServiceLocationAndAccount>> map = new LinkedHashMap<>();
        Collections.sort(accounts, UtilAccount.ACCOUNT_CUSTOMER_AND_ACCOUNT_NUMBER_COMPARATOR);
        for (Account a : accounts) {
            // The key is the string form of the customer number, so accounts with the same number
            // share one group.
            String id = a.getSummary().getId().getCustNbr().toString();

            ArrayList<LocationAdapter.ServiceLocationAndAccount> slAndAccounts = map.get(id);

            // A key with no list, or with an empty list, gets a new list. Otherwise the account's
            // locations are appended to the existing list.
            slAndAccounts = UtilCollection.isNullOrEmpty(slAndAccounts) ? addServiceLocationsAndAccounts(a, new ArrayList<LocationAdapter.ServiceLocationAndAccount>()) : addServiceLocationsAndAccounts(a, slAndAccounts);
            map.put(id, slAndAccounts);
        }
        return map;
    }

    /**
     * Groups are visited in the TreeMap's key order. Each group is sorted with the
     * service-location-and-account comparator before it is added to the adapter.
     */
    private void bindServiceLocationsToAdapter(ArrayList<Account> sortedAccounts) {
        SortedMap<String, ArrayList<LocationAdapter.ServiceLocationAndAccount>> customerNameToServiceLocationMap = getCustomerNameToServiceLocationMap(sortedAccounts);
        for (Map.Entry<String, ArrayList<LocationAdapter.ServiceLocationAndAccount>> entry : customerNameToServiceLocationMap.entrySet()) {
            ArrayList<LocationAdapter.ServiceLocationAndAccount> serviceLocationAndAccounts = entry.getValue();
            Collections.sort(serviceLocationAndAccounts, UtilAccount.getServiceLocationAndAccountComparator());
            ArrayAdapter<LocationAdapter.ServiceLocationAndAccount> arrayAdapter = new ArrayAdapter<LocationAdapter.ServiceLocationAndAccount>(getActivity(), 0);
            for (LocationAdapter.ServiceLocationAndAccount serviceLocationAndAccount : serviceLocationAndAccounts) {
                arrayAdapter.add(serviceLocationAndAccount);
            }
            if (!entry.getValue().isEmpty()) {
                adapter.addGroup(entry.getValue().get(0).account.getDetail().getCustName(), arrayAdapter);
            }
        }
        if (customerNameToServiceLocationMap.entrySet().isEmpty()) {
            // Unlike the customer-number path, this passes true as the third argument when showing
            // the error.
            showMessageView(null, getString(R.string.account_toast_service_location_error), true);
        } else {
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();
            getListView().requestFocus();
        }
    }

    private SortedMap<String, ArrayList<LocationAdapter.ServiceLocationAndAccount>> getCustomerNameToServiceLocationMap(ArrayList<Account> sortedAccounts) {
        // Reverse natural ordering puts names in descending order. For example, "Adams" and
        // "Baker" produce the Baker group first. Accounts with equal customer names merge into one
        // group even if their customer numbers differ.
        final SortedMap<String, ArrayList<LocationAdapter.ServiceLocationAndAccount>> map = new TreeMap<>(Collections.<String>reverseOrder());
        for (Account a : sortedAccounts) {
            String name = a.getDetail().getCustName();
            ArrayList<LocationAdapter.ServiceLocationAndAccount> slAndAccounts = map.get(name);
            slAndAccounts = UtilCollection.isNullOrEmpty(slAndAccounts) ? addServiceLocationsAndAccounts(a, new ArrayList<LocationAdapter.ServiceLocationAndAccount>()) : addServiceLocationsAndAccounts(a, slAndAccounts);
            map.put(name, slAndAccounts);
        }

        return map;
    }

    /**
     * Appends one entry per service location of the account to the given list and returns that
     * same list. Locations are copied first, so sorting does not reorder the account's own
     * collection. For example, [inactive A, active B, inactive C, active D] adds B, D, A, C in
     * that order.
     */
    private ArrayList<LocationAdapter.ServiceLocationAndAccount> addServiceLocationsAndAccounts(Account a, ArrayList<LocationAdapter.ServiceLocationAndAccount> serviceLocationAndAccounts) {
        ArrayList<ServiceLocation> sls = new ArrayList<>(a.getDetail().getServLocs());
        if (!UtilCollection.isNullOrEmpty(sls)) {
            // Active service locations first
            Collections.sort(sls, new Comparator<ServiceLocation>() {
                @Override
                public int compare(ServiceLocation sl1, ServiceLocation sl2) {
                    // Two active or two non-active locations compare equal, and Collections.sort is
                    // stable, so those locations keep their original order.
                    if ((sl1.getServiceStatus() == ServiceStatus.ACTIVE) == (sl2.getServiceStatus() == ServiceStatus.ACTIVE)) {
                        return 0;
                    }
                    return sl1.getServiceStatus() == ServiceStatus.ACTIVE ? -1 : 1;
                }
            });
            for (ServiceLocation sl : sls) {
                serviceLocationAndAccounts.add(new LocationAdapter.ServiceLocationAndAccount(a, sl));
            }
        }
        return serviceLocationAndAccounts;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists are written, so a restore with both rebinds without reloading.
        outState.putParcelableArrayList(ACCOUNTS, accounts);
        outState.putParcelableArrayList(PAYMENT_EXTENSIONS, paymentExtensions);
        outState.putParcelable(SETTINGS, settings);
        outState.putBoolean(HIDE_TAGS, hideTags);
        outState.putBoolean(SHOW_SERVICE_DESCRIPTION, showServiceDescription);
        outState.putBoolean(LOADING_ACCOUNTS, loadingAccounts);
        outState.putBoolean(ONLY_SHOW_ACCOUNTS_THAT_CAN_REPORT_OUTAGES, onlyShowAccountsThatCanReportOutages);
        outState.putBoolean(VALID_LOCATIONS, validLocations);
        outState.putBoolean(WAIT_FOR_USAGE, waitForUsage);
    }

    /**
     * Tells the host that the dialog was dismissed without a choice.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        accountListContext.accountListDialogCanceled();
    }

    /**
     * When a usage prefetch completes, it re-runs the single-location check and otherwise clears
     * the loading view.
     */
    @Subscribe
    public void onPrefetchCompleted(PrefetchCompletedEvent event) {
        // Before the accounts are bound, bindAccounts makes this choice itself once they arrive.
        if (adapter == null) return;
        if (!autoSelectIfSingleLocation()) {
            removeLoadingView();
        }
    }

    /**
     * Returns true only when there is exactly one account with exactly one service location. That
     * location is then reported with autoSelected true, and a single-pane host activity is
     * finished. With zero accounts, or one account without locations, the error message is shown
     * and false is returned. With several accounts or locations it returns false and does nothing.
     */
    private boolean autoSelectIfSingleLocation() {
        int numberOfAccounts = 0;
        if (accounts != null) {
            numberOfAccounts = accounts.size();
        }

        if (numberOfAccounts < 1) {
            showMessageView(null, getString(R.string.account_toast_service_location_error), true);
        }

        if (numberOfAccounts == 1) {
            final Account firstAccount = accounts.get(0);
            final ArrayList<ServiceLocation> serviceLocations = new ArrayList<>(firstAccount.getDetail().getServLocs());
            if (serviceLocations.size() == 1) {
                accountListContext.serviceLocationSelected(firstAccount, serviceLocations.get(0), true);
                if (getActivity() instanceof BaseSinglePaneActivity) {
                    getActivity().finish();
                }

                return true;
            } else if (serviceLocations.isEmpty()) {
                showMessageView(null, getString(R.string.account_toast_service_location_error), true);
            }
        }

        return false;
    }

    /**
     * Implemented by the hosting activity. onAttach rejects any host that does not implement it.
     */
    public interface AccountListContext {
        void serviceLocationSelected(Account account, ServiceLocation serviceLocation, boolean autoSelected);

        void accountListDialogCanceled();

        List<String> getServiceTypeToDisplay();
    }

    /**
     * Receives the accounts from the controller's flowable and binds them once the payment
     * extensions are also present.
     */
    public class AccountListSubscriber extends AbstractAccountListSubscriber {
        @Override
        protected void accountsReceived(ArrayList<Account> accountList) {
            accounts = accountList;

            if (onlyShowAccountsThatCanReportOutages) {
                // With the outage flag set, only the accounts that UtilAccount accepts for outage
                // reporting under the current settings are kept.
                accounts = UtilAccount.getAccountsThatCanReportAnOutage(accounts, settings);
            }

            // If the extensions are still loading, the view model's success or error callback
            // binds later.
            if (paymentExtensions != null) {
                bindAccounts();
            }
        }

        @Override
        public void onError(Throwable t) {
            if (t instanceof Exception) {
                Exception e = (Exception) t;
                // Assumes the host activity is a BaseActivity. If the activity does not handle the
                // exception itself, a generic error dialog tagged ERROR_DIALOG_TAG is shown.
                if (!((BaseActivity) getActivity()).maybeHandleException(e)) {
                    ((BaseActivity) getActivity()).showMessageDialog(getString(R.string.generic_dialog_title_error), getString(R.string.account_text_unable_to_get_accounts), true, ERROR_DIALOG_TAG);
                }
            } else {
                // A Throwable that is not an Exception is wrapped in an Error and rethrown.
                throw new Error(t);
            }
        }
    }
}
