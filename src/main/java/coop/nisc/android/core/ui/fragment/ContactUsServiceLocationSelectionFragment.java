/*
 * Shows service locations grouped by customer so the user can pick one for a contact-us option,
 * either as a full-screen dialog or as a plain list. Accounts, the contact option and service
 * order verifiers arrive as arguments. Payment extensions always load through one view model, and
 * for "oms" options current outages load through a second; observers of both call bindAccounts.
 * bindAccounts sorts and filters the accounts into an ordered customer-to-locations map, dropping
 * locations with a reported outage or failing the form's rules, then fills a LocationAdapter. The
 * host activity must implement AccountListContext, which supplies service types and receives the
 * picked or auto-selected location, or the cancel.
 */
package coop.nisc.android.core.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

import coop.nisc.android.core.R;
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick;
import coop.nisc.android.core.dependencyinjection.provider.Injector;
import coop.nisc.android.core.log.impl.Logger;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.contactus.ContactOption;
import coop.nisc.android.core.pojo.contactus.ContactUsFormSettings;
import coop.nisc.android.core.pojo.contactus.FormAction;
import coop.nisc.android.core.pojo.contactus.FunctionCode;
import coop.nisc.android.core.pojo.contactus.ServiceOrderTypeVerifier;
import coop.nisc.android.core.pojo.outage.PowerOutage;
import coop.nisc.android.core.pojo.payment.PaymentExtension;
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation;
import coop.nisc.android.core.pojo.servicelocation.ServiceStatus;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;
import coop.nisc.android.core.pojo.utility.CoopConfiguration;
import coop.nisc.android.core.server.cache.OutagesInMemCache;
import coop.nisc.android.core.ui.adapter.LocationAdapter;
import coop.nisc.android.core.util.UtilAccount;
import coop.nisc.android.core.util.UtilCollection;
import coop.nisc.android.core.util.UtilPrimaryColors;
import coop.nisc.android.core.viewmodel.ConvergedContactUsViewModel;
import coop.nisc.android.core.viewmodel.LoadableResourceObserver;
import coop.nisc.android.core.viewmodel.PaymentExtensionsViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ContactUsServiceLocationSelectionFragment extends EmptyViewListFragment {

    static final String ERROR_DIALOG_TAG = "errorDialog";
    private static final String LOADING_DIALOG = "loadingDialog";
    public static final String TAG = "ContactUsServiceLocationSelectionFragment";

    private static final String EXTRA_ACCOUNTS = "accounts";
    private static final String EXTRA_SERVICE_ORDER_TYPE_VERIFIERS = "serviceOrderTypeVerifiers";
    private static final String EXTRA_CONTACT_OPTION = "contactOption";
    private static final String PAYMENT_EXTENSIONS = "paymentExtensions";
    private static final String HAS_ERRORED = "hasErrored";

    /**
     * Created in setupObserver from onCreateView, before onActivityCreated asks it to load.
     */
    PaymentExtensionsViewModel paymentExtensionsViewModel;
    /**
     * Stays null unless the option type is "oms"; the payment extension callbacks check it to
     * decide whether to wait for outages.
     */
    private ConvergedContactUsViewModel convergedContactUsViewModel;
    private ContactOption contactOption;
    private ArrayList<Account> accounts;
    private ArrayList<ServiceOrderTypeVerifier> serviceOrderTypeVerifiers;
    /**
     * Null until extensions load, fail (then an empty list) or are restored from saved state;
     * bindAccounts does nothing while it is null.
     */
    ArrayList<PaymentExtension> paymentExtensions;

    private LocationAdapter adapter;
    /**
     * Set when the outage fetch fails; after that every bindAccounts call returns early.
     */
    private boolean hasErrored = false;
    /**
     * Read in onAttach through the global injector, not taken from the injected coopConfiguration
     * field; bindAccounts uses its settings.
     */
    private CoopConfiguration configuration;
    private AccountListContext accountListContext;
    /**
     * Outages used to hide locations; null or empty hides none.
     */
    private ArrayList<PowerOutage> powerOutages;

    @Inject CoopConfiguration coopConfiguration;
    @Inject OutagesInMemCache outageCache;

    /**
     * The lists are cast to ArrayList for the bundle, so callers must pass ArrayList instances or
     * the cast throws ClassCastException.
     */
    public static ContactUsServiceLocationSelectionFragment create(
            ContactOption contactOption,
            List<Account> accounts,
            List<ServiceOrderTypeVerifier> serviceOrderTypeVerifiers
    ) {
        Bundle bundle = new Bundle(3);
        bundle.putParcelable(EXTRA_CONTACT_OPTION, contactOption);
        bundle.putParcelableArrayList(EXTRA_ACCOUNTS, (ArrayList<? extends Parcelable>) accounts);
        bundle.putParcelableArrayList(EXTRA_SERVICE_ORDER_TYPE_VERIFIERS, (ArrayList<? extends Parcelable>) serviceOrderTypeVerifiers);

        ContactUsServiceLocationSelectionFragment dialog = new ContactUsServiceLocationSelectionFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Creates the payment extension view model that onActivityCreated uses, so this must run
        // first, in dialog mode too.
        setupObserver();
        // In dialog mode the content is built in onCreateDialog, so no view is returned here.
        if (getShowsDialog()) {
            return null;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // The list layout is inflated by hand, because a fragment shown as a dialog gets no view
        // from onCreateView.
        View v = getActivity().getLayoutInflater().inflate(R.layout.custom_list_fragment, null);
        inflateCustomViews(v);

        View customTitleView = getActivity().getLayoutInflater().inflate(R.layout.select_service_location_dialog_title, null);

        // Tints the title container with the primary color, parsed from its string form;
        // Color.parseColor throws IllegalArgumentException on an invalid color string.
        customTitleView.findViewById(R.id.title_cont).getBackground().setColorFilter(Color.parseColor(UtilPrimaryColors.Companion.getPrimaryColor()), PorterDuff.Mode.SRC_IN);

        return new AlertDialog.Builder(getActivity(), R.style.FullScreenDialogStyle)
                .setView(v)
                .setCustomTitle(customTitleView)
                .create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with a clearer message when the host does not implement the callback
        // interface.
        try {
            accountListContext = (AccountListContext) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("activity must implement AccountListContext");
        }

        Injector injector = SmartHubToothpick.getInjector();
        // Any failure is logged and rethrown as IllegalStateException, so the fragment never runs
        // without a configuration.
        try {
            configuration = injector.getInstance(ConfigurationManager.class).getCoopConfiguration();
        } catch (Exception ex) {
            Logger.w(getClass(), ex.getMessage(), ex);
            throw new IllegalStateException("An exception occurred while trying to get the coop configuration.");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        removeDialogLoadingView(LOADING_DIALOG);
        // Restores what onSaveInstanceState stored; both values are absent if no extensions had
        // loaded before.
        if (null != savedInstanceState) {
            paymentExtensions = savedInstanceState.getParcelableArrayList(PAYMENT_EXTENSIONS);
            hasErrored = savedInstanceState.getBoolean(HAS_ERRORED);
        }

        Bundle args = getArguments();
        contactOption = args.getParcelable(EXTRA_CONTACT_OPTION);
        accounts = args.getParcelableArrayList(EXTRA_ACCOUNTS);
        serviceOrderTypeVerifiers = args.getParcelableArrayList(EXTRA_SERVICE_ORDER_TYPE_VERIFIERS);

        // The argument is true only when no extensions were restored, as on first creation.
        paymentExtensionsViewModel.getPaymentExtensions(paymentExtensions == null);

        // Only "oms" options need outages; other types bind as soon as payment extensions arrive.
        if (contactOption.getType().equals("oms")) {
            fetchOutages();
        }
    }

    private void fetchOutages() {
        // The observer is registered before any fetch, so results from the view model reach this
        // fragment.
        setupCisIssueObserver();

        // Cached outages are used when present. The view model fetches only if the cache is null
        // or empty and no earlier list exists; for example, an empty cache with powerOutages still
        // null leads to getCurrentOutages(accounts, false).
        List<PowerOutage> outages = outageCache.getOutages();
        if (!UtilCollection.isNullOrEmpty(outages)) {
            powerOutages = new ArrayList<>(outages);
        }

        if (UtilCollection.isNullOrEmpty(powerOutages)) {
            convergedContactUsViewModel.getCurrentOutages(accounts, false);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Clicks on positions that the adapter maps to no item are ignored.
        LocationAdapter.ServiceLocationAndAccount serviceLocationAndAccount = (LocationAdapter.ServiceLocationAndAccount) adapter.getItemOrNull(position);
        if (null == serviceLocationAndAccount) {
            return;
        }
        // false marks the choice as the user's, unlike the automatic pick in bindAccounts.
        accountListContext.serviceLocationSelected(serviceLocationAndAccount.account, serviceLocationAndAccount.srvLoc, false);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Tells the host that the dialog closed without a choice.
        accountListContext.accountListDialogCanceled();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only once extensions exist, so the error flag is not kept if they never
        // loaded.
        if (paymentExtensions != null) {
            outState.putParcelableArrayList(PAYMENT_EXTENSIONS, paymentExtensions);
            outState.putBoolean(HAS_ERRORED, hasErrored);
        }
    }

    private void setupObserver() {
        // Scoped to this fragment, so the same view model instance survives configuration changes.
        paymentExtensionsViewModel = ViewModelProviders.of(this).get(PaymentExtensionsViewModel.class);

        Function1<ArrayList<PaymentExtension>, Unit> onSuccess = new Function1<ArrayList<PaymentExtension>, Unit>() {

            @Override
            public Unit invoke(ArrayList<PaymentExtension> paymentExtensionsResource) {
                paymentExtensions = paymentExtensionsResource;
                // With no outage view model (a non-"oms" option), binding happens at once. While
                // outages are still loading it is skipped, and the outage observer binds when they
                // arrive.
                if (null == convergedContactUsViewModel) {
                    bindAccounts();
                } else if (!convergedContactUsViewModel.loadingCurrentOutages()) {
                    bindAccounts();
                }
                return null;
            }
        };

        Function1<Throwable, Unit> onError = new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                Logger.w(getClass(), "A problem occurred fetching payment extensions", throwable);
                // continue without payment extensions
                paymentExtensions = new ArrayList<>();
                // Uses the same rule as the success path; the empty list lets bindAccounts show
                // locations without extension data.
                if (null == convergedContactUsViewModel) {
                    bindAccounts();
                } else if (!convergedContactUsViewModel.loadingCurrentOutages()) {
                    bindAccounts();
                }
                return null;
            }
        };

        Function0<Unit> onLoading = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Both view models share this one loading view, which bindAccounts removes when it
                // finishes.
                showLoadingView();
                return  null;
            }
        };

        // Observed with this fragment as the lifecycle owner, so callbacks stop once it is
        // destroyed.
        paymentExtensionsViewModel.getLivePaymentExtensions().observe(this, new LoadableResourceObserver<>(onSuccess, onError, onLoading));
    }

    private void setupCisIssueObserver() {
        convergedContactUsViewModel = ViewModelProviders.of(this).get(ConvergedContactUsViewModel.class);

        Function1<ArrayList<PowerOutage>, Unit> onSuccess = new Function1<ArrayList<PowerOutage>, Unit>() {
            @Override
            public Unit invoke(ArrayList<PowerOutage> newOutages) {
                // The list is replaced, not merged, so it holds only the latest delivery.
                powerOutages = new ArrayList<>();
                powerOutages.addAll(newOutages);

                // bindAccounts still returns early if payment extensions have not arrived; their
                // observer binds later.
                bindAccounts();

                return null;
            }
        };

        Function1<Throwable, Unit> onError = new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                // This flag blocks every later bindAccounts call, so the error message stays in
                // place of the list.
                hasErrored = true;
                showMessageView(getString(R.string.contact_message_dialog_error_title), getString(R.string.contact_dialog_error_outage), true);
                return null;
            }
        };

        Function0<Unit> onLoading = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                showLoadingView();
                return  null;
            }
        };

        convergedContactUsViewModel.getLiveCurrentOutageData().observe(this, new LoadableResourceObserver<>(onSuccess, onError, onLoading));
    }

    void bindAccounts() {
        // Both observers call this method, so it can run more than once; each run that gets past
        // this check builds a new adapter, discarding earlier groups.
        if (hasErrored || paymentExtensions == null) {
            return;
        }

        adapter = new LocationAdapter(
                getActivity(),
                configuration.getSettings(),
                paymentExtensions,
                configuration.getSettings().getShowPaymentExtensions(),
                false,
                false
        );
        ContactUsFormSettings settings = contactOption.getContactUsFormSettings();
        // A null or empty list turns off service type filtering in
        // getCustomerToServiceLocationMap.
        List<String> serviceTypes = accountListContext.getServiceTypesToDisplay();

        HashMap<String, ArrayList<LocationAdapter.ServiceLocationAndAccount>> customerMap = getCustomerToServiceLocationMap(
                accounts, serviceTypes, settings);

        // The map keeps insertion order, so customer groups follow the sorted account order, and
        // within a group the sorted order is kept.
        for (Map.Entry<String, ArrayList<LocationAdapter.ServiceLocationAndAccount>> entry : customerMap.entrySet()) {
            ArrayList<LocationAdapter.ServiceLocationAndAccount> serviceLocationAndAccounts = entry.getValue();
            // Each customer gets its own ArrayAdapter, added as a group titled with its first
            // entry's customer name. Groups are never empty, because empty lists are never put in
            // the map.
            ArrayAdapter<LocationAdapter.ServiceLocationAndAccount> adapter = new ArrayAdapter<>(getActivity(), 0);
            for (LocationAdapter.ServiceLocationAndAccount act : serviceLocationAndAccounts) {
                adapter.add(act);
            }
            this.adapter.addGroup(entry.getValue().get(0).account.getDetail().getCustName(), adapter);
        }


        // No customer kept any location; the message mentions outages for "oms" options and a
        // location error otherwise.
        if (UtilCollection.isNullOrEmpty(customerMap)) {
            String noAccountsMsg;
            if (contactOption.getType().equals("oms")) {
                noAccountsMsg = getString(R.string.contact_dialog_no_outage_account);
            } else {
                noAccountsMsg = getString(R.string.account_toast_service_location_error);
            }
            showMessageView(getString(R.string.contact_dialog_title_no_account), noAccountsMsg, true);
        } else {
            // The first key in insertion order belongs to the first customer in sorted account
            // order.
            ArrayList<LocationAdapter.ServiceLocationAndAccount> firstCustomerLocations = customerMap.get(customerMap.keySet().toArray()[0]);
            // Exactly one customer with exactly one location is picked automatically, passing
            // true, and no list is shown. For example, one account with two locations, one of them
            // with an outage, leaves a single entry and is auto-selected.
            if (customerMap.entrySet().size() == 1 && firstCustomerLocations.size() == 1) {
                LocationAdapter.ServiceLocationAndAccount singleServiceLocationAndAccount = firstCustomerLocations.get(0);
                accountListContext.serviceLocationSelected(singleServiceLocationAndAccount.account, singleServiceLocationAndAccount.srvLoc, true);
            } else {
                setListAdapter(this.adapter);
                this.adapter.notifyDataSetChanged();
                getListView().requestFocus();
            }
        }

        // Runs on every path past the early return, including auto-selection and the empty
        // message.
        removeLoadingView();
    }

    private HashMap<String, ArrayList<LocationAdapter.ServiceLocationAndAccount>> getCustomerToServiceLocationMap(
            ArrayList<Account> accts,
            List<String> serviceTypes,
            ContactUsFormSettings settings
    ) {
        // Declared as HashMap but built as a LinkedHashMap, whose insertion order bindAccounts
        // relies on.
        HashMap<String, ArrayList<LocationAdapter.ServiceLocationAndAccount>> customerMap =
                new LinkedHashMap<>();

        // Sorts the passed list in place, so the fragment's accounts field is reordered too.
        Collections.sort(accts, UtilAccount.ACCOUNT_CUSTOMER_AND_ACCOUNT_NUMBER_COMPARATOR);

        for (Account act : accts) {
            List<String> actServiceTypes = UtilAccount.getPrimaryService(act);
            // An account is skipped if a type filter is given and none of its primary service
            // types match it, or if its provider is in the form's excluded providers.
            if (((!UtilCollection.isNullOrEmpty(serviceTypes) && Collections.disjoint(serviceTypes, actServiceTypes)) ||
                    (settings != null && settings.getExcludedProviders().contains(act.getSummary().getId().getProvider())))) {
                continue;
            }

            // Grouping is by customer number, so several accounts of one customer share one list.
            String customerNumber = act.getSummary().getId().getCustNbr().toString();

            ArrayList<LocationAdapter.ServiceLocationAndAccount> serviceLocationAndAccounts = customerMap.get(customerNumber);
            // An existing list is extended in place. Only non-empty results are put in the map, so
            // a customer whose accounts add nothing has no entry.
            if (UtilCollection.isNullOrEmpty(serviceLocationAndAccounts)) {
                serviceLocationAndAccounts = new ArrayList<>();
                serviceLocationAndAccounts = addServiceLocationsAndAccounts(act, serviceLocationAndAccounts, settings);
            } else {
                serviceLocationAndAccounts = addServiceLocationsAndAccounts(act, serviceLocationAndAccounts, settings);
            }
            if (!UtilCollection.isNullOrEmpty(serviceLocationAndAccounts)) {
                customerMap.put(customerNumber, serviceLocationAndAccounts);
            }
        }
        return customerMap;
    }

    private ArrayList<LocationAdapter.ServiceLocationAndAccount> addServiceLocationsAndAccounts(
            Account act,
            ArrayList<LocationAdapter.ServiceLocationAndAccount> accountServiceLocList,
            ContactUsFormSettings settings
    ) {
        // Location IDs already listed, possibly from another account of the same customer, are
        // collected so that each location is added only once.
        ArrayList<Long> serviceLocations = new ArrayList<>();
        for (LocationAdapter.ServiceLocationAndAccount pair : accountServiceLocList) {
            serviceLocations.add(pair.srvLoc.getServiceLocationId().getServiceLocation());
        }

        // Copied so that the sort below leaves the account's own list order unchanged.
        ArrayList<ServiceLocation> locs = new ArrayList<>(act.getDetail().getServLocs());
        if (UtilCollection.isNullOrEmpty(locs)) {
            return accountServiceLocList;
        }

        // Active locations sort before all others, and Collections.sort is stable, so equal ones
        // keep their order; for example, [inactive A, active B, active C] becomes [B, C, A].
        Collections.sort(locs, new Comparator<ServiceLocation>() {
            @Override
            public int compare(ServiceLocation first, ServiceLocation second) {
                if ((first.getServiceStatus() == ServiceStatus.ACTIVE) == (second.getServiceStatus() == ServiceStatus.ACTIVE)) {
                    return 0;
                }
                return first.getServiceStatus() == ServiceStatus.ACTIVE ? -1 : 1;
            }
        });

        // Kept as strings to compare with the verifier's fields.
        String account = String.valueOf(act.getSummary().getId().getAcctNbr());
        String service = act.getSummary().getService();
        for (ServiceLocation serviceLoc : locs) {
            // A location that is already listed or has a reported outage is skipped; the scan goes
            // on with the account's later locations.
            if (locationHasOutageReported(act, serviceLoc, powerOutages) || serviceLocations.contains(serviceLoc.getServiceLocationId().getServiceLocation())) {
                continue;
            }
            // For service order forms, a location is kept only when a verifier matches its
            // account, service, location, service order type and function code and is marked
            // valid. The first match decides, and with no match the location is dropped.
            if (settings != null && settings.getAction() == FormAction.CREATE_SERVICE_ORDER) {
                for (ServiceOrderTypeVerifier verifier : serviceOrderTypeVerifiers) {
                    if (account.equals(verifier.getAccount()) &&
                            service.equals(verifier.getService()) &&
                            String.valueOf(serviceLoc.getServiceLocationId().getServiceLocation()).equals(verifier.getServiceLocation()) &&
                            settings.getSoTypeCd().equals(verifier.getType()) &&
                            settings.getFunction() == verifier.getFunctionCode()) {
                        if (verifier.getValid()) {
                            accountServiceLocList.add(new LocationAdapter.ServiceLocationAndAccount(act, serviceLoc));
                        }
                        break;
                    }
                }
            } else if (settings != null && (settings.getFunction() == FunctionCode.MISCELLANEOUS || settings.getFunction() == FunctionCode.DISCONNECT)) {
                if (act.getSummary().getAgreementStatus() < 41 || act.getSummary().getAgreementStatus() > 43) {
                    accountServiceLocList.add(new LocationAdapter.ServiceLocationAndAccount(act, serviceLoc));
                }
            } else {
                // Any other form, or a missing form setting, keeps every location that got past
                // the outage and duplicate checks.
                accountServiceLocList.add(new LocationAdapter.ServiceLocationAndAccount(act, serviceLoc));
            }
        }
        // Returns the same list it was given, now extended.
        return accountServiceLocList;
    }

    private boolean locationHasOutageReported(Account acct, ServiceLocation sl, ArrayList<PowerOutage> accountIssues) {
        // A null or empty outage list means no outage is reported, so the method returns false.
        if (!UtilCollection.isNullOrEmpty(accountIssues)) {
            // Meter numbers build up across all outages for this account checked so far.
            HashMap<String, Boolean> reportedOutages = new HashMap<>();
            for (PowerOutage outage : accountIssues) {
                // Outages match on the account number only, compared as strings.
                if (outage.getAccount().equals(acct.getSummary().getId().getAcctNbr().toString())) {
                    Set<String> meterNumbers = outage.getMeterNumbers();
                    if (!UtilCollection.isNullOrEmpty(meterNumbers)) {
                        for (String id : meterNumbers) {
                            reportedOutages.put(id, true);
                        }
                        // The keys of this map are the location's meter numbers, tested against
                        // the reported ones.
                        ArrayList<String> locationMeterNumbers = new ArrayList<>(sl.getMeterNumbersToExternalMeterBaseIds().keySet());

                        for (String s : locationMeterNumbers) {
                            if (reportedOutages.get(s) != null) {
                                return true;
                            }
                        }
                    } else {
                        // An outage with no meter numbers counts for every location of its
                        // account.
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * The host activity must implement this, as checked in onAttach.
     */
    public interface AccountListContext {
        List<String> getServiceTypesToDisplay();

        void serviceLocationSelected(Account account, ServiceLocation loc, boolean wasAutomaticallySelected);

        void accountListDialogCanceled();
    }
}
