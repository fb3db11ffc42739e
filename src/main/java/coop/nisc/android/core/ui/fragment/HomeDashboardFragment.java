/*
 * Fills the home screen from data the host passes in and from background loads that the fragment
 * starts itself. setBillPayData splits the accounts into billed and prepaid lists, which the pay
 * buttons, the tiles and the usage card read later. Every public setter and loader looks up its
 * views through requireView, so each needs the view to exist. Every RxJava load is added to one
 * CompositeDisposable that is cleared in onDestroyView, so loads still running when the view goes
 * are disposed instead of delivered.
 */
package coop.nisc.android.core.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import coop.nisc.android.core.R;
import coop.nisc.android.core.databinding.HomeBidgelyLayoutBinding;
import coop.nisc.android.core.extensions.StringExtensionsKt;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.account.AccountSummary;
import coop.nisc.android.core.pojo.bill.RoundUpSettings;
import coop.nisc.android.core.pojo.contactus.CoopContactUsOptions;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Customer;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Invoice;
import coop.nisc.android.core.pojo.payment.PaymentExtension;
import coop.nisc.android.core.pojo.reading.Industry;
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation;
import coop.nisc.android.core.pojo.usage.bidgely.BidgelyWidgetType;
import coop.nisc.android.core.pojo.utility.CoopConfiguration;
import coop.nisc.android.core.pojo.utility.CoopSettings;
import coop.nisc.android.core.pojo.utility.UsageFetchManager;
import coop.nisc.android.core.preference.ContactUsPreferences;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.provider.BillingProvider;
import coop.nisc.android.core.server.provider.ReadMeterProvider;
import coop.nisc.android.core.server.provider.UsageProvider;
import coop.nisc.android.core.ui.activity.ConnectedDevicesActivity;
import coop.nisc.android.core.ui.activity.ContactUsActivity;
import coop.nisc.android.core.ui.activity.DocumentVaultActivity;
import coop.nisc.android.core.ui.activity.EnterMeterReadingActivity;
import coop.nisc.android.core.ui.activity.PaymentExtensionAccountListActivity;
import coop.nisc.android.core.ui.activity.RoundUpAccountListActivity;
import coop.nisc.android.core.ui.activity.SelectAccountForReportProblemActivity;
import coop.nisc.android.core.ui.activity.SelectAccountForUsageActivity;
import coop.nisc.android.core.ui.activity.SettingsActivity;
import coop.nisc.android.core.ui.activity.TrackCommunicationsIssuesActivity;
import coop.nisc.android.core.util.UtilAccount;
import coop.nisc.android.core.util.UtilCurrency;
import coop.nisc.android.core.util.UtilDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The home dashboard: the member's accounts with their balances and due dates, the customers'
 * invoices, the usage card, the pay, prepaid-pay and refresh actions, and a tile for each area the
 * co-op offers.
 */
public class HomeDashboardFragment extends BaseFragment {

    /**
     * Implemented by the host activity. handleNoGadgets is called when there is no co-op
     * configuration; the other three are called on taps of the pay, prepaid-pay and refresh
     * controls.
     */
    public interface HomeDashboardListener {
        void handleNoGadgets();

        void accountPayButtonClicked(ArrayList<Account> accounts, ArrayList<Customer> customers);

        void prepaidPayButtonClicked(ArrayList<Account> prepaidAccounts);

        void swipeToRefresh();
    }

    private HomeDashboardListener listener;
    /**
     * Cleared and refilled in place on each setBillPayData call; the pay buttons read them at tap
     * time.
     */
    private final ArrayList<Account> billedAccounts = new ArrayList<>();
    private final ArrayList<Account> prepaidAccounts = new ArrayList<>();
    /**
     * Replaced, not refilled, by setBillPayData. customers and extensions fall back to empty lists
     * when given null, but accounts is stored exactly as given.
     */
    private ArrayList<Customer> customers = new ArrayList<>();
    private ArrayList<Account> accounts = new ArrayList<>();
    private ArrayList<PaymentExtension> extensions = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException unless the host implements HomeDashboardListener.
        listener = (HomeDashboardListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_dashboard, container, false);
        // The listeners read billedAccounts and customers when tapped, not now. They therefore
        // pass whatever setBillPayData last stored, or empty lists before its first call.
        view.findViewById(R.id.home_pay_button).setOnClickListener(v -> listener.accountPayButtonClicked(billedAccounts, customers));
        view.findViewById(R.id.home_prepaid_pay_button).setOnClickListener(v -> listener.prepaidPayButtonClicked(prepaidAccounts));
        view.findViewById(R.id.home_refresh).setOnClickListener(v -> listener.swipeToRefresh());
        view.findViewById(R.id.home_tile_usage).setOnClickListener(v -> open(SelectAccountForUsageActivity.class));
        view.findViewById(R.id.home_service_overview).setOnClickListener(v -> open(ContactUsActivity.class));
        view.findViewById(R.id.home_tile_documents).setOnClickListener(v -> open(DocumentVaultActivity.class));
        view.findViewById(R.id.home_tile_meter_reading).setOnClickListener(v -> openMeterReading());
        // accounts and extensions are also read at tap time, so the screen receives the lists from
        // the latest setBillPayData call.
        view.findViewById(R.id.home_tile_payment_extensions).setOnClickListener(v -> startActivity(new Intent(requireContext(),
                PaymentExtensionAccountListActivity.class).putParcelableArrayListExtra("coop.nisc.android.core.AccountList", accounts)
                .putParcelableArrayListExtra("coop.nisc.android.core.paymentExtensions", extensions)));
        view.findViewById(R.id.home_tile_round_up).setOnClickListener(v -> openRoundUp());
        view.findViewById(R.id.home_tile_track_issues).setOnClickListener(v -> open(TrackCommunicationsIssuesActivity.class));
        view.findViewById(R.id.home_tile_report_problem).setOnClickListener(v -> open(SelectAccountForReportProblemActivity.class));
        view.findViewById(R.id.home_tile_settings).setOnClickListener(v -> open(SettingsActivity.class));
        view.findViewById(R.id.home_wifi).setOnClickListener(v -> open(ConnectedDevicesActivity.class));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only once the view exists, since initGadgets looks up every tile through
        // requireView.
        initGadgets();
    }

    @Override
    public void onDestroyView() {
        // Disposes the pending loads before the view goes, so none of their callbacks touches
        // views that no longer exist.
        disposables.clear();
        super.onDestroyView();
    }

    /** Shows the cards the co-op's configuration offers; with no configuration there is nothing to show. */
    public void initGadgets() {
        CoopConfiguration configuration = getCoopConfiguration();
        // Without settings, the host is told through handleNoGadgets, and every tile keeps the
        // visibility set in the layout.
        if (configuration == null || configuration.getSettings() == null) {
            listener.handleNoGadgets();
            return;
        }
        // The usage container is made visible before it has content; the usage loaders fill it
        // later.
        requireView().findViewById(R.id.home_usage_container).setVisibility(View.VISIBLE);
        showTiles(configuration.getSettings());
        // The Wi-Fi card is decided here too, from the member's current sign-in state.
        setupWifi(false);
    }

    /** The area tiles, each shown when the co-op's configuration and the member's permissions offer it. */
    private void showTiles(CoopSettings settings) {
        show(R.id.home_tile_usage, true);
        show(R.id.home_tile_documents, true);
        // The meter-reading tile needs both the co-op setting and the consumerReadMeterAccess
        // permission; if either is missing, the tile is hidden.
        show(R.id.home_tile_meter_reading, settings.getEnterMeterReadingsEnabled()
                && getConfigurationManager().hasPermission("consumerReadMeterAccess"));
        show(R.id.home_tile_payment_extensions, settings.getShowPaymentExtensions());
        // Round up is offered whenever the co-op has any round-up settings at all; openRoundUp
        // reads those same settings when the tile is tapped.
        show(R.id.home_tile_round_up, settings.getRoundUpSettings() != null);
        show(R.id.home_tile_settings, true);
    }

    /** Tracking issues and reporting a problem follow the contact options of the member's accounts. */
    private void showContactTiles(CoopContactUsOptions options) {
        // A null options object hides both tiles; the report-problem tile also needs the
        // reportOutages permission.
        show(R.id.home_tile_track_issues, options != null && options.getTrackIssues());
        show(R.id.home_tile_report_problem, options != null && options.getReportOutage()
                && getConfigurationManager().hasPermission("reportOutages"));
    }

    private void show(int id, boolean shown) {
        // GONE rather than INVISIBLE lets the remaining tiles close up the freed space.
        requireView().findViewById(id).setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(requireContext(), screen));
    }

    /** The meter-reading screen with the member's accounts and the meters whose readings they enter. */
    private void openMeterReading() {
        // The list, context and provider are taken on the main thread before the load starts. The
        // callable runs on an io thread and uses only these captured values.
        ArrayList<Account> shown = accounts;
        Context context = requireContext();
        ReadMeterProvider provider = inject(ReadMeterProvider.class);
        // The meters are fetched inside the callable, so the provider call runs off the main
        // thread. The result is copied into an ArrayList because the extra needs one.
        openWhenLoaded(() -> new Intent(context, EnterMeterReadingActivity.class)
                .putParcelableArrayListExtra("coop.nisc.android.core.AccountList", shown)
                .putParcelableArrayListExtra("ConsumerReadMeterData", new ArrayList<>(provider.getConsumerReadMeters(shown))));
    }

    /** The round-up accounts with the co-op's program and the accounts its rate classes accept. */
    private void openRoundUp() {
        ArrayList<Account> shown = accounts;
        Context context = requireContext();
        // Needs a configuration with settings; showTiles shows this tile only when round-up
        // settings exist.
        RoundUpSettings settings = getCoopConfiguration().getSettings().getRoundUpSettings();
        // The eligible accounts are looked up by the saved email, or by an empty string when none
        // is saved.
        String email = inject(PreferenceManager.class).getProviderPreferences().getString("email", "");
        BillingProvider provider = inject(BillingProvider.class);
        openWhenLoaded(() -> new Intent(context, RoundUpAccountListActivity.class)
                .putParcelableArrayListExtra("coop.nisc.android.core.AccountList", shown)
                .putExtra("roundUpSettings", (Parcelable) settings)
                .putParcelableArrayListExtra("eligibleAccounts", provider.getRoundUpEligibleAccounts(email)));
    }

    /** Loads what the screen needs off the main thread, then opens it. */
    private void openWhenLoaded(Callable<Intent> screen) {
        // The callable builds the Intent on an io thread, and the Intent is started on the main
        // thread. Any exception while building it, including one from a provider, shows the
        // tile-failed error instead of opening the screen.
        disposables.add(Single.fromCallable(screen)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::startActivity, error -> showErrorView(getString(R.string.home_tile_failed))));
    }

    /** Starts the usage prefetch once Home has the accounts, so the usage chooser opens on the first tap. */
    private void startUsagePrefetch() {
        UsageFetchManager usageFetchManager = inject(UsageFetchManager.class);
        // The check keeps repeated setBillPayData calls from starting a second prefetch.
        if (!usageFetchManager.hasUsageFetchStarted()) {
            usageFetchManager.startUsageFetch(false);
        }
    }

    /** Lists the accounts (billed and prepaid), the payment extensions and the invoices, with the total due. */
    public void setBillPayData(ArrayList<Account> accounts, ArrayList<Customer> customers, ArrayList<PaymentExtension> extensions) {
        // accounts must not be null, because the loop below iterates it directly.
        this.customers = customers != null ? customers : new ArrayList<Customer>();
        this.accounts = accounts;
        this.extensions = extensions != null ? extensions : new ArrayList<PaymentExtension>();
        // The split lists and the rows are rebuilt from scratch on each call, so a later call with
        // fresh data replaces the rows instead of appending to them.
        billedAccounts.clear();
        prepaidAccounts.clear();
        LinearLayout rows = requireView().findViewById(R.id.home_accounts);
        rows.removeAllViews();
        for (Account account : accounts) {
            AccountSummary summary = account.getSummary();
            String address = UtilAccount.buildAddress(account);
            // Prepaid accounts show their balance and days remaining and go to the prepaid pay
            // button. Every other account counts as billed and shows the amount due, with the due
            // date only when one is set.
            if (UtilAccount.isAccountPrepaid(account)) {
                prepaidAccounts.add(account);
                addRow(rows, getString(R.string.home_prepaid_row, summary.getId().getAcctNbr(), address,
                        UtilCurrency.formatCurrency(summary.getAccountBalance()), summary.getPrepaidMtrDaysRemaining()));
            } else {
                billedAccounts.add(account);
                String due = UtilCurrency.formatCurrency(summary.getTotalAmtDue());
                // The due date is turned into a Date as milliseconds since the epoch and formatted
                // in the default date format.
                addRow(rows, summary.getDueDate() == null
                        ? getString(R.string.home_account_row_no_date, summary.getId().getAcctNbr(), address, summary.getProviderDesc(), due)
                        : getString(R.string.home_account_row, summary.getId().getAcctNbr(), address, summary.getProviderDesc(), due,
                                UtilDate.getDefaultDateInstance().format(new Date(summary.getDueDate()))));
            }
            // a tap on the account's row opens its documents
            rows.getChildAt(rows.getChildCount() - 1).setOnClickListener(v -> startActivity(
                    new Intent(requireContext(), DocumentVaultActivity.class).putExtra("selectedAccount", (Parcelable) account)));
        }
        // Uses the parameter rather than this.extensions, with the same null fallback, so these
        // rows match what the extension tile sends.
        for (PaymentExtension extension : extensions != null ? extensions : new ArrayList<PaymentExtension>()) {
            addRow(rows, getString(R.string.home_extension_row, extension.getAccountNumber(), extension.getExtensionDate()));
        }
        // Each invoice of each customer gets its own row, after the account and extension rows.
        for (Customer customer : this.customers) {
            for (Invoice invoice : customer.getInvoices()) {
                addRow(rows, getString(R.string.home_invoice_row, invoice.getInvoiceNbr(), customer.getName(),
                        UtilCurrency.formatCurrency(invoice.getBalanceDue()), UtilDate.getDefaultDateInstance().format(invoice.getDueOn())));
            }
        }
        ((TextView) requireView().findViewById(R.id.home_total_due)).setText(getString(R.string.home_total_due,
                UtilCurrency.formatCurrency(UtilAccount.calculateTotalAmountDue(billedAccounts, this.customers))));
        // The main pay button shows when there is a billed account or any customer, even a
        // customer with no invoices. For example, one prepaid account and no customers hides it
        // and shows only the prepaid button.
        boolean billed = !billedAccounts.isEmpty() || !this.customers.isEmpty();
        requireView().findViewById(R.id.home_pay_button).setVisibility(billed ? View.VISIBLE : View.GONE);
        requireView().findViewById(R.id.home_prepaid_pay_button).setVisibility(prepaidAccounts.isEmpty() ? View.GONE : View.VISIBLE);
        startUsagePrefetch();
    }

    private void addRow(LinearLayout rows, String text) {
        // Rows are plain TextViews built in code. The row click listener in the loop is set on the
        // row just added, found as the last child.
        TextView row = new TextView(requireContext());
        row.setText(text);
        rows.addView(row);
    }

    public void setupVoteNow() {
        requireView().findViewById(R.id.home_vote_now).setVisibility(View.VISIBLE);
    }

    /** Shows the Wi-Fi card when the co-op offers Wi-Fi and the member is signed in to it. */
    public void setupWifi(boolean refresh) {
        // Signed in means a non-empty saved wifiToken; a missing token reads as empty.
        boolean signedIn = !inject(PreferenceManager.class).getProviderPreferences().getString("wifiToken", "").isEmpty();
        // The card needs a non-null coop detail with its Wi-Fi flag set, as well as the sign-in.
        boolean offered = getCoopDetail() != null && getCoopDetail().getSmarthubWifiEnabled();
        requireView().findViewById(R.id.home_wifi).setVisibility(offered && signedIn ? View.VISIBLE : View.GONE);
    }

    /** Lists the ways of contacting the co-op that were saved for the member's accounts. */
    public void addServiceOverviewOptionsIfEnabled() {
        CoopContactUsOptions options = ContactUsPreferences.Companion.getCoopContactUsOptions(inject(PreferenceManager.class));
        List<String> offered = new ArrayList<>();
        if (options != null) {
            // flags and labels are parallel arrays, so both must keep the same order and length.
            // Each label is added when the flag at the same index is true. For example, if only
            // general inquiry and call back are set, the result is those two labels joined by a
            // comma and a space.
            boolean[] flags = {options.getReportOutage(), options.getServiceRequest(), options.getGeneralInquiry(),
                    options.getBillingInquiry(), options.getCallBack(), options.getTrackIssues(), options.getCustomForms()};
            int[] labels = {R.string.home_contact_report_outage, R.string.home_contact_service_request, R.string.home_contact_general_inquiry,
                    R.string.home_contact_billing_inquiry, R.string.home_contact_call_back, R.string.home_contact_track_issues,
                    R.string.home_contact_custom_forms};
            for (int i = 0; i < flags.length; i++) {
                if (flags[i]) {
                    offered.add(getString(labels[i]));
                }
            }
        }
        TextView overview = requireView().findViewById(R.id.home_service_overview);
        overview.setText(getString(R.string.home_contact_us, String.join(", ", offered)));
        // With no options, or none of them set, the overview line is hidden; the contact tiles are
        // updated either way.
        overview.setVisibility(offered.isEmpty() ? View.GONE : View.VISIBLE);
        showContactTiles(options);
    }

    /**
     * Puts the energy breakdown of the account, service location and industry in the usage card, as
     * the insight service renders it.
     */
    public void getHomeScreenBidgelyData(String account, String serviceLocation, String industry) {
        // Earlier card content is removed before the breakdown layout is inflated, so repeated
        // calls do not stack cards.
        FrameLayout container = requireView().findViewById(R.id.home_usage_container);
        container.removeAllViews();
        HomeBidgelyLayoutBinding binding = HomeBidgelyLayoutBinding.inflate(getLayoutInflater(), container, true);
        binding.bidgelyLoadingIndicator.showProgressView();
        // The account number must be among the billed and prepaid accounts from the latest
        // setBillPayData call, since locationOf needs a non-null account.
        ArrayList<Account> listed = new ArrayList<>(billedAccounts);
        listed.addAll(prepaidAccounts);
        ServiceLocation location = locationOf(accountOf(listed, account), serviceLocation);
        UsageProvider provider = inject(UsageProvider.class);
        // Long.valueOf(account) runs inside the callable, so a non-numeric number becomes an error
        // that shows the usage-failed text. doFinally switches the indicator back to content after
        // success and failure alike. The HTML passes through encodeNumberSignsForWebview before
        // loadData.
        disposables.add(Single.fromCallable(() -> provider.getInsightWidget(BidgelyWidgetType.ENERGY_DETAIL,
                        Industry.getIndustryByName(industry), Long.valueOf(account), location.getId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(binding.bidgelyLoadingIndicator::showContentView)
                .subscribe(html -> binding.homeEnergyBreakdown.loadData(StringExtensionsKt.encodeNumberSignsForWebview(html), "text/html", "UTF-8"),
                        error -> binding.homeEnergyBreakdown.loadData(getString(R.string.home_usage_failed), "text/plain", "UTF-8")));
    }

    /** The account with the number among the accounts, or null. */
    private static Account accountOf(List<Account> accounts, String number) {
        for (Account candidate : accounts) {
            // The account number is turned into its String.valueOf form and compared exactly, with
            // no trimming; the first match wins.
            if (String.valueOf(candidate.getSummary().getId().getAcctNbr()).equals(number)) {
                return candidate;
            }
        }
        return null;
    }

    /** The account's service location with the (saved) id, else its first. */
    private static ServiceLocation locationOf(Account account, String serviceLocation) {
        // Needs an account with at least one service location. A null or unknown id falls back to
        // the first location, and an empty list makes get(0) throw.
        for (ServiceLocation candidate : account.getDetail().getServLocs()) {
            if (String.valueOf(candidate.getId()).equals(serviceLocation)) {
                return candidate;
            }
        }
        return account.getDetail().getServLocs().get(0);
    }

    /** Loads the latest usage reading of the chosen account's service location into the usage card. */
    public void getHomeScreenUsageData(boolean forceRefresh, String account, String serviceLocation, String industry,
                                       Boolean useSavedPlan, ArrayList<Account> validAccounts) {
        TextView usage = requireView().findViewById(R.id.home_usage);
        Account chosen = accountOf(validAccounts, account);
        // An account number not found in validAccounts falls back to the first valid account; only
        // an empty list leaves nothing to show.
        if (chosen == null && !validAccounts.isEmpty()) {
            chosen = validAccounts.get(0);
        }
        if (chosen == null) {
            usage.setText(R.string.home_usage_none);
            return;
        }
        // Both the background call and the subscriber read this location.
        final ServiceLocation shown = locationOf(chosen, serviceLocation);
        usage.setText(R.string.home_usage_loading);
        UsageProvider provider = inject(UsageProvider.class);
        // The usage is fetched on an io thread and the text is set on the main thread; a failed
        // fetch shows the failed text.
        disposables.add(Single.fromCallable(() -> provider.getUsage(shown.getId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(readings -> usage.setText(describeLatest(readings, shown.getAddress().getStreetAddress())),
                        error -> usage.setText(R.string.home_usage_failed)));
    }

    private String describeLatest(JsonArray readings, String address) {
        // An empty array means there are no readings at all.
        if (readings.size() == 0) {
            return getString(R.string.home_usage_none);
        }
        // Only the last element is used, as the latest. Its first field, in the object's own
        // order, other than acctNbr, serviceLocation and date supplies the value, and that field's
        // name supplies the label. For example, acctNbr, date and kwh 42 give a row with 42 and
        // kwh.
        JsonObject latest = readings.get(readings.size() - 1).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : latest.entrySet()) {
            if (!entry.getKey().equals("acctNbr") && !entry.getKey().equals("serviceLocation") && !entry.getKey().equals("date")) {
                return getString(R.string.home_usage_row, address, latest.get("date").getAsString(), entry.getValue().getAsString(), entry.getKey());
            }
        }
        // If only the excluded keys are present, there is nothing to report.
        return getString(R.string.home_usage_none);
    }
}
