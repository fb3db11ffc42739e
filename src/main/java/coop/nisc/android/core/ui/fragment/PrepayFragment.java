/*
 * Shows the user's active prepaid accounts as flip cards, one per account, where the user picks an
 * amount to add to each account and sends the chosen amounts to the host activity. newInstance
 * stores the accounts in the arguments. onCreateView sets up the view-model observer, and
 * onActivityCreated restores saved selections and asks for prepaid histories. When the load ends,
 * with or without an error, handleCallFinished pairs each account with its history, sorts the
 * accounts and binds PrepayAccountAdapter. The adapter and the fragment share the payments and
 * paymentsToBalance maps. Any prepaid preference change clears both maps.
 */
package coop.nisc.android.core.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;

import coop.nisc.android.core.R;
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick;
import coop.nisc.android.core.dependencyinjection.provider.Injector;
import coop.nisc.android.core.log.impl.Logger;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.account.AccountId;
import coop.nisc.android.core.pojo.account.AccountSummary;
import coop.nisc.android.core.pojo.account.PrepaidAccountAndHistory;
import coop.nisc.android.core.pojo.gadget.HomeGadgets;
import coop.nisc.android.core.pojo.prepaid.PrepaidHistory;
import coop.nisc.android.core.pojo.reading.UnitsOfMeasure;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;
import coop.nisc.android.core.pojo.utility.CoopConfiguration;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.preference.PrepaidPreferences;
import coop.nisc.android.core.ui.activity.BaseActivity;
import coop.nisc.android.core.ui.activity.PrepaidPreferencesActivity;
import coop.nisc.android.core.ui.animation.Flip3dAnimation;
import coop.nisc.android.core.ui.widget.ContentEmptyProgressView;
import coop.nisc.android.core.ui.widget.CurrencyField;
import coop.nisc.android.core.util.UtilAccount;
import coop.nisc.android.core.util.UtilAnalytics;
import coop.nisc.android.core.util.UtilCurrency;
import coop.nisc.android.core.util.UtilMath;
import coop.nisc.android.core.util.UtilPayment;
import coop.nisc.android.core.util.UtilPrimaryColors;
import coop.nisc.android.core.util.UtilString;
import coop.nisc.android.core.viewmodel.LoadableResourceObserver;
import coop.nisc.android.core.viewmodel.PrepaidHistoryViewModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class PrepayFragment extends BaseListFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Bundle keys that onSaveInstanceState writes and onActivityCreated reads back, so selections
     * and load state survive recreation.
     */
    private static final String HAS_ERRED = "hasErred";
    private static final String HAS_LOADED = "hasLoaded";

    /**
     * Fragment tag under which the load-error dialog is shown.
     */
    private static final String LOAD_ERROR = "loadError";

    private static final String PAYMENTS = "payments";
    private static final String PAYMENTS_TO_BALANCE = "paymentsToBalance";
    private static final String LOAD_STATE = "loadState";
    private static final String HAS_LOADED_PREPAID_HISTORIES = "hasLoadedPrepaidHistories";
    CoopConfiguration configuration;
    ContentEmptyProgressView loadingIndicator;
    ViewGroup totalsCont;
    private TextView totalsView;
    /**
     * Set by the view model's error callback and cleared once handleCallFinished has shown the
     * error dialog.
     */
    boolean hasErred = false;
    /**
     * Stays false until the first load finishes; onPrepareOptionsMenu keeps the settings item
     * disabled until then.
     */
    boolean hasLoaded = false;
    /**
     * Active accounts taken from the arguments. bindAccounts sorts this list in place, and the
     * adapter reads rows from it by position.
     */
    ArrayList<Account> prepaidAccounts;
    ArrayList<PrepaidHistory> prepaidHistories = new ArrayList<>();
    /**
     * Holds one key per prepaid account, whose value is null when no history matched; its size is
     * the adapter's row count.
     */
    HashMap<Account, PrepaidHistory> prepaidAccountToHistoryMap = new HashMap<>();
    OnPayButtonClickedListener onPayButtonClickedListener;
    private MenuItem settingsItem;
    /**
     * Amount per account that the pay buttons send, including any arrangement share; only accounts
     * the user has opened for payment have an entry.
     */
    Map<Account, BigDecimal> payments = new HashMap<>();
    /**
     * Part of each payment credited to the prepaid balance, without the arrangement share; used
     * for day estimates when a card is rebound.
     */
    Map<Account, BigDecimal> paymentsToBalance = new HashMap<>();
    /**
     * Null unless the host activity implements NotificationsListener.
     */
    private NotificationsListener notificationsListener;
    @Inject
    PreferenceManager preferenceManager;
    private PrepaidHistoryViewModel prepaidHistoryViewModel;

    /**
     * Accounts travel in the arguments bundle under a fixed key so the fragment can be recreated
     * by the system with the same list.
     */
    public static PrepayFragment newInstance(ArrayList<Account> accounts) {
        PrepayFragment fragment = new PrepayFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("coop.nisc.android.core.AccountList", accounts);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host must implement OnPayButtonClickedListener; otherwise attaching fails with a
     * ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onPayButtonClickedListener = (OnPayButtonClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPayButtonClickedListener");
        }
    }

    /**
     * Any failure while reading the coop configuration is logged and rethrown as
     * IllegalStateException, so the screen never builds without it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Injector injector = SmartHubToothpick.getInjector();
        try {
            configuration = injector.getInstance(ConfigurationManager.class).getCoopConfiguration();
        } catch (Exception e) {
            Logger.e(PrepayFragment.class, e.getMessage(), e);
            throw new IllegalStateException("An exception occurred while trying to get the coop configuration.");
        }

        View root = inflater.inflate(R.layout.fragment_prepay, container, false);

        loadingIndicator = (ContentEmptyProgressView) root.findViewById(R.id.loading_indicator);
        totalsCont = (ViewGroup) root.findViewById(R.id.totals_cont);
        totalsView = (TextView) root.findViewById(R.id.totals);

        ((Button) root.findViewById(R.id.pay_all_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works on a copy so removing zero entries leaves the fragment's own selections
                // untouched.
                Map<Account, BigDecimal> payments = new HashMap<>();
                payments.putAll(PrepayFragment.this.payments);

                for (Iterator<Map.Entry<Account, BigDecimal>> it = payments.entrySet().iterator(); it.hasNext(); ) {
                    // compareTo treats 0 and 0.00 alike, which equals() would not.
                    if (it.next().getValue().compareTo(BigDecimal.ZERO) == 0) {
                        it.remove();
                    }
                }

                if (!payments.isEmpty()) {
                    trackEvent("buttonClick", "pay", 0L);
                    onPayButtonClickedListener.payButtonClicked(payments);
                }
            }
        });

        // The observer must exist before onActivityCreated triggers the history request, so
        // results are not missed.
        setupObserver();

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host may or may not support notifications; a null listener makes the enable and
        // disable calls do nothing.
        notificationsListener = getActivity() instanceof NotificationsListener ? (NotificationsListener) getActivity() : null;
        ((BaseActivity) getActivity()).setTitle(R.string.bill_pay_title_prepaid);

        Bundle incomingExtras;
        // Restores the selections and the loading indicator's visible view after a configuration
        // change, before the history is requested again.
        if (savedInstanceState != null) {
            payments = UtilPayment.unbundlePayments(savedInstanceState.getBundle(PAYMENTS));
            paymentsToBalance = UtilPayment.unbundlePayments(savedInstanceState.getBundle(PAYMENTS_TO_BALANCE));

            loadingIndicator.showView(savedInstanceState.getInt(LOAD_STATE));
            hasErred = savedInstanceState.getBoolean(HAS_ERRED);
            hasLoaded = savedInstanceState.getBoolean(HAS_LOADED);
        }

        if (getArguments() != null) {
            incomingExtras = getArguments();
            // Accounts are reread from the arguments on every creation and filtered down to active
            // ones.
            this.prepaidAccounts = UtilAccount.getActiveAccounts(incomingExtras.<Account>getParcelableArrayList("coop.nisc.android.core.AccountList"));
        }

        // With no arguments the list stays null, no request is made and no rows are ever bound.
        if (prepaidAccounts != null) {
            prepaidHistoryViewModel.getPrepaidHistory(false, prepaidAccounts);
        }

        // Tints the totals panel background with the coop's primary color.
        totalsCont.getBackground().setColorFilter(Color.parseColor(UtilPrimaryColors.Companion.getPrimaryColor()), PorterDuff.Mode.SRC_IN);

        // Runs after the restore so the panel matches the restored selections right away.
        toggleTotalsPanelVisibility();

        getListView().setItemsCanFocus(true);

        // Registers this fragment so that changes made on the settings screen reset the
        // selections.
        PrepaidPreferences.registerOnSharedPreferenceChangeListener(preferenceManager, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.prepay_menu, menu);
        // Kept so enableOptionsMenu and disableOptionsMenu can toggle it later.
        settingsItem = menu.findItem(R.id.settings);

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Before the first load finishes, the settings item and the notifications are disabled.
        if (!hasLoaded) {
            disableOptionsMenu();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBundle(PAYMENTS, UtilPayment.bundlePayments(payments));
        outState.putBundle(PAYMENTS_TO_BALANCE, UtilPayment.bundlePayments(paymentsToBalance));
        // Saves which view the loading indicator shows, so a restored screen does not flash the
        // wrong state.
        outState.putInt(LOAD_STATE, loadingIndicator.getCurrentViewId());
        outState.putBoolean(HAS_ERRED, hasErred);
        outState.putBoolean(HAS_LOADED, hasLoaded);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            PrepayFragment.this.trackEvent("buttonClick", "settings", 0L);
            // Changes made on the settings screen reach this fragment through
            // onSharedPreferenceChanged, not through an activity result.
            startActivityForResult(new Intent(getActivity(), PrepaidPreferencesActivity.class), 0);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        // Hides the keyboard, using the window token of the totals panel, before the fragment
        // leaves its activity.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(totalsCont.getWindowToken(), 0);

        super.onDetach();
    }

    @Override
    public String getPageId() {
        return UtilAnalytics.buildPageView(HomeGadgets.BILLING_GADGET.getName(), "prepaySummary");
    }

    /**
     * The observer is tied to the fragment's view lifecycle and is set up before onActivityCreated
     * requests data.
     */
    private void setupObserver() {
        // Scoped to this fragment, so the view model and its loaded data persist across
        // configuration changes.
        prepaidHistoryViewModel = ViewModelProviders.of(this).get(PrepaidHistoryViewModel.class);

        Function1<ArrayList<PrepaidHistory>, Unit> onSuccess = new Function1<ArrayList<PrepaidHistory>, Unit>() {
            @Override
            public Unit invoke(ArrayList<PrepaidHistory> prepaidHistoryList) {
                // The new list replaces the previous histories; matching to accounts happens in
                // handleCallFinished.
                prepaidHistories = prepaidHistoryList;

                handleCallFinished();

                return null;
            }
        };

        Function1<Throwable, Unit> onError = new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                // Errors still go through handleCallFinished, so the accounts are listed without
                // histories and then the error dialog appears.
                hasErred = true;

                handleCallFinished();
                return null;
            }
        };

        Function0<Unit> onLoading = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                loadingIndicator.showProgressView();
                return null;
            }
        };

        // Observed with the view lifecycle owner, so callbacks stop once the view is destroyed and
        // never touch views that are gone.
        prepaidHistoryViewModel.getLivePrepaidHistory().observe(getViewLifecycleOwner(), new LoadableResourceObserver<>(onSuccess, onError, onLoading));
    }

    void handleCallFinished() {
        // The map must be built before binding, because the adapter takes its row count from the
        // map.
        createAccountToHistoryMap();
        bindAccounts();
        enableOptionsMenu();

        loadingIndicator.showContentView();
        hasLoaded = true;

        // The dialog comes after the content is shown, so the accounts stay visible behind it.
        if (hasErred) {
            showErrorDialog();
            hasErred = false;
        }
    }

    /**
     * Matches an account to a history when the account number as text equals the history's account
     * id and the providers are equal; the first match wins.
     */
    private void createAccountToHistoryMap() {
        for (Account account : prepaidAccounts) {
            for (PrepaidHistory prepaidHistory : prepaidHistories) {
                AccountId id = account.getSummary().getId();

                if (id.getAcctNbr().toString().equals(prepaidHistory.getAccountId()) && id.getProvider().equals(prepaidHistory.getProvider())) {
                    prepaidAccountToHistoryMap.put(account, prepaidHistory);
                    break;
                }
            }
            // Inserts a null entry for unmatched accounts so each account still counts as a row.
            if (prepaidAccountToHistoryMap.get(account) == null) {
                prepaidAccountToHistoryMap.put(account, null);
            }
        }
    }

    void showErrorDialog() {
        new MessageDialogFragment.Builder(getString(R.string.bill_pay_text_prepaid_detail_load_error_title), getString(R.string.bill_pay_text_prepaid_detail_load_error_message))
                .cancelable(true)
                .build()
                .show(getFragmentManager(), LOAD_ERROR);
        hasErred = false;
    }

    /**
     * Sorts the accounts by days remaining, fewest first; accounts whose average daily amount is
     * zero count as Integer.MAX_VALUE and go last. For example, accounts with 10 days, 3 days and
     * a zero average sort as 3, 10, zero-average. Each days-remaining string must parse as an
     * integer.
     */
    void bindAccounts() {
        if (prepaidAccounts == null) {
            return;
        }

        Collections.sort(prepaidAccounts, new Comparator<Account>() {
            @Override
            public int compare(Account o1, Account o2) {
                return Integer.valueOf(
                        o1.getSummary().getPrepaidAvgDailyAmt().compareTo(BigDecimal.ZERO) == 0
                                ? Integer.MAX_VALUE
                                : Integer.parseInt(o1.getSummary().getPrepaidMtrDaysRemaining()))
                        .compareTo(Integer.valueOf(
                                o2.getSummary().getPrepaidAvgDailyAmt().compareTo(BigDecimal.ZERO) != 0
                                        ? Integer.parseInt(o2.getSummary().getPrepaidMtrDaysRemaining())
                                        : Integer.MAX_VALUE));
            }
        });

        // A new adapter is set each time, so it reads the freshly sorted list and the rebuilt map.
        setListAdapter(new PrepayAccountAdapter());
    }

    /**
     * Writes the count, a plural account label and the formatted sum in parentheses; entries of 10
     * and 15.50 give a count of 2 and a total of 25.50. With no selections the old text is left as
     * is.
     */
    void updateTotals() {
        if (!payments.isEmpty()) {
            BigDecimal allTotals = BigDecimal.ZERO;

            for (Map.Entry<Account, BigDecimal> entry : payments.entrySet()) {
                allTotals = allTotals.add(entry.getValue());
            }

            String accountsString = " " + getResources().getQuantityString(R.plurals.bill_pay_text_account, payments.size()) + " ";
            String totalText = payments.size() + accountsString + "(" + UtilCurrency.formatCurrency(allTotals) + ")";
            totalsView.setText(totalText);
        }
    }

    /**
     * The panel shows only when more than one account is selected. Each fade runs only when the
     * visibility actually changes, so repeated calls do not replay the animation.
     */
    void toggleTotalsPanelVisibility() {
        if (totalsCont != null && getActivity() != null) {
            if (payments.isEmpty() || payments.size() <= 1) {
                if (View.GONE != totalsCont.getVisibility()) {
                    totalsCont.setVisibility(View.GONE);
                    totalsCont.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
                }
            } else if (View.VISIBLE != totalsCont.getVisibility()) {
                totalsCont.setVisibility(View.VISIBLE);
                totalsCont.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any preference key, whatever it is, clears both maps, because the defaults and maximums
        // behind every amount may have changed.
        payments.clear();
        paymentsToBalance.clear();
        updateTotals();
        toggleTotalsPanelVisibility();

        PrepayAccountAdapter adapter = (PrepayAccountAdapter) getListAdapter();
        if (adapter != null) {
            // Rebinding with empty maps brings each card back to its details side.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Total minus the arrangement share. With a total of 100, an arrangement of 30 and a percent
     * of 0.25, the share is min(30, 100 × 0.75) = 30, so 70 goes to the balance.
     */
    private BigDecimal getAgreementAdjustedAmountTowardsBalance(AccountSummary accountSummary, @NonNull BigDecimal totalAmount) {
        return totalAmount.subtract(getAgreementAdjustedAmountTowardsAgreement(accountSummary, totalAmount));
    }

    /**
     * Returns zero unless both the arrangement amount and the percent are positive. A percent of 1
     * or more marks a one-time arrangement that takes up to the whole arrangement amount. For
     * example, with a total of 20 and an arrangement of 30, the share is 20.
     */
    private BigDecimal getAgreementAdjustedAmountTowardsAgreement(AccountSummary accountSummary, @NonNull BigDecimal totalAmount) {
        BigDecimal prepayArrangementDollars = accountSummary.getPrepaidArrangementAmount();
        BigDecimal prepayArrangementOneTime = accountSummary.getPrepaidArrangementPercent();
        BigDecimal result = BigDecimal.ZERO; //default, 0$ towards arrangement.
        if (BigDecimal.ZERO.compareTo(prepayArrangementDollars) < 0 && BigDecimal.ZERO.compareTo(prepayArrangementOneTime) < 0) {//if this balance is being arranged as prepay
            if (BigDecimal.ONE.compareTo(prepayArrangementOneTime) <= 0) {//if they've chosen a one time arrangement
                result = totalAmount.min(prepayArrangementDollars);// we'll use the min because it is a one time arrangement
            } else {
                // For a percent below 1, the share is capped at the total times (1 − percent) and
                // at the arrangement amount.
                BigDecimal percentAdjustedDollars = totalAmount.multiply(BigDecimal.ONE.subtract(prepayArrangementOneTime));
                result = prepayArrangementDollars.min(percentAdjustedDollars);//only pay the min the percent would allow if they haven't exceeded the maximum (based on min cost)
            }
        }
        return result;
    }

    /**
     * Given an amount paying towards the balance, without an agreement, agreement changes the value
     *
     * @param accountSummary factor to limit payment
     * @param basePayment         base payment
     * @return adjusted payment
     */
    private BigDecimal getAgreementAdjustedAmountFromAmtTowardsBalance(AccountSummary accountSummary, @NonNull BigDecimal basePayment) {
        BigDecimal prepayArrangementDollars = accountSummary.getPrepaidArrangementAmount();
        BigDecimal prepayArrangementOneTime = accountSummary.getPrepaidArrangementPercent();
        BigDecimal result = basePayment;
        if(BigDecimal.ZERO.compareTo(prepayArrangementDollars) < 0 && BigDecimal.ZERO.compareTo(prepayArrangementOneTime) < 0 && BigDecimal.ZERO.compareTo(basePayment) < 0){//if they have an agreement and are making a payment
            if(BigDecimal.ONE.compareTo(prepayArrangementOneTime) <= 0){
                // One-time arrangement: the whole arrangement amount is added on top, so a base of
                // 75 with an arrangement of 20 gives 95.
                result = basePayment.add(prepayArrangementDollars);
            }else{
                BigDecimal actualBalance = basePayment.add(prepayArrangementDollars);
                //basepayment * (1/(1-agreementPercent)) is MAX
                BigDecimal potentialMaxBalance = basePayment.divide(BigDecimal.ONE.subtract(prepayArrangementOneTime),2,RoundingMode.HALF_UP);
                result = actualBalance.min(potentialMaxBalance);
            }
        }
        return result;
    }

    /**
     * True only for a non-null average above zero. It gates every day estimate and the slider, and
     * keeps later divisions away from a zero divisor.
     */
    static boolean hasAvgDailyAmt(AccountSummary acctSummary) {
        return ((acctSummary.getPrepaidAvgDailyAmt() != null) && acctSummary.getPrepaidAvgDailyAmt().compareTo(BigDecimal.ZERO) == 1);
    }

    /**
     * Called once data has loaded, to turn on both the settings item and the host's notifications.
     */
    private void enableOptionsMenu() {
        if (settingsItem != null) {
            settingsItem.setEnabled(true);
        }
        if (notificationsListener != null) {
            notificationsListener.enableNotification();
        }
    }

    private void disableOptionsMenu() {
        if (notificationsListener != null) {
            notificationsListener.disableNotification();
        }
        if (settingsItem != null) {
            settingsItem.setEnabled(false);
        }
    }

    /**
     * Optional host callback that lets this fragment turn the activity's notification control on
     * and off around loading.
     */
    public interface NotificationsListener {
        void enableNotification();

        void disableNotification();
    }

    /**
     * Each row binds a PrepaidAccountAndHistory. The row count comes from
     * prepaidAccountToHistoryMap, and rows come from prepaidAccounts by position, so both must
     * hold the same accounts. One adapter instance listens to every row's slider and finds the row
     * through the SeekBarTag on the slider.
     */
    public class PrepayAccountAdapter extends BaseAdapter implements SeekBar.OnSeekBarChangeListener {
        /**
         * True only while a user-driven slider change is handled, so the amount field's watcher
         * does not push progress back onto the slider.
         */
        boolean userSliding = false;
        /**
         * Resolved when the adapter is built, which needs the fragment to be attached to an
         * activity.
         */
        final String creditBalanceLbl = getActivity().getString(R.string.bill_pay_label_prepaid_balance_credit);
        final String owedBalanceLbl = getActivity().getString(R.string.bill_pay_label_balance_owed);

        @Override
        public int getCount() {
            return prepaidAccountToHistoryMap.size();
        }

        @Override
        public PrepaidAccountAndHistory getItem(int position) {
           Account account = prepaidAccounts.get(position);
            // A new pair is built on each call; the history may be null.
            return new PrepaidAccountAndHistory(account,prepaidAccountToHistoryMap.get(account));
        }

        @Override
        public long getItemId(int position) {
            return prepaidAccounts.get(position).getSummary().getId().getAcctNbr();
        }

        /**
         * Inflates a fresh row on every call instead of reusing convertView, so each row gets new
         * listeners and no state left over from another account. The details card is the front
         * face and the pay card the back.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            @SuppressLint("InflateParams") View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_view_prepaid_account_details, parent, false);

            final ViewGroup root = (ViewGroup) view.findViewById(R.id.root);
            final TextView accountName = (TextView) view.findViewById(R.id.account_name_and_number);
            final CardView cardPay = (CardView) view.findViewById(R.id.pay_card_view);
            final TextView accountBalance = (TextView) view.findViewById(R.id.current_balance);
            final CurrencyField payAmt = (CurrencyField) view.findViewById(R.id.payment);
            final TextView estDays = (TextView) view.findViewById(R.id.days_and_amount_remaining);
            final SeekBar amtSeekBar = (SeekBar) view.findViewById(R.id.amount_seek_bar);

            amtSeekBar.setOnSeekBarChangeListener(this);

            final Button payBtn = (Button) view.findViewById(R.id.pay_btn);
            final Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
            final CardView cardDetails = (CardView) view.findViewById(R.id.account_details_card_view);
            final TextView prepaidBalance = (TextView) view.findViewById(R.id.prepaid_credit_balance);
            final TextView avgDailyUsage = (TextView) view.findViewById(R.id.average_daily_usage);
            final TextView avgDailyCharge = (TextView) view.findViewById(R.id.average_daily_charge);
            final TextView amtUsedLastMonth = (TextView) view.findViewById(R.id.used_last_month);
            final TextView lastPrepaidPayAmount = (TextView) view.findViewById(R.id.most_recent_payment);
            final Button payFlipBtn = (Button) view.findViewById(R.id.pay_flip_button);
            final TextView daysRemaining = (TextView) view.findViewById(R.id.days_remaining);
            final TextView arrangementAmount = (TextView) view.findViewById(R.id.arrangement_amount);
            final TextView arrangementPercent = (TextView) view.findViewById(R.id.arrangement_percent);
            final TextView arrangementAmountBack = (TextView) view.findViewById(R.id.prepaid_arrangment_ammount_back);
            final TextView arrangementPercentBack = (TextView) view.findViewById(R.id.prepaid_arrangement_percent_back);

            final ConstraintLayout arrangementCont = (ConstraintLayout) view.findViewById(R.id.arrangement_cont);
            final ConstraintLayout arrangementContBack = (ConstraintLayout) view.findViewById(R.id.arrangement_cont_back);

            final TextView address = (TextView) view.findViewById(R.id.address);
            final TextView prepaidCreditBalanceLbl = (TextView) view.findViewById(R.id.prepaid_credit_balance_lbl);
            final TextView accountMessage = (TextView) view.findViewById(R.id.prepaid_account_message);

            PrepaidAccountAndHistory accountAndHistory = getItem(position);
            final Account acct = accountAndHistory.getAccount();
            PrepaidHistory history = accountAndHistory.getHistory();
            final AccountSummary acctSummary = acct.getSummary();

            address.setText(UtilAccount.buildAddress(acct));
            Drawable progressDrawable = amtSeekBar.getProgressDrawable();
            int primaryColor = Color.parseColor(UtilPrimaryColors.Companion.getPrimaryColor());
            progressDrawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            amtSeekBar.getThumb().setColorFilter(Color.parseColor(UtilPrimaryColors.Companion.getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);

            BigDecimal acctArrangementAmount = acct.getSummary().getPrepaidArrangementAmount();
            // The fraction becomes a whole percent rounded up, so 0.255 shows as 26%.
            BigDecimal acctArrangementPercent = acct.getSummary().getPrepaidArrangementPercent().multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_UP);
            int compareToZero = acctArrangementAmount.compareTo(BigDecimal.ZERO);
            // Arrangement rows on both faces show only when both the amount and the percent are
            // positive; otherwise both are hidden.
            if(compareToZero == 1 && acctArrangementPercent.compareTo(BigDecimal.ZERO) == 1){
                arrangementAmount.setText(UtilCurrency.formatCurrency(acctArrangementAmount));
                arrangementPercent.setText(acctArrangementPercent + "%");
                arrangementAmountBack.setText(UtilCurrency.formatCurrency(acctArrangementAmount));
                arrangementPercentBack.setText(acctArrangementPercent + "%");
            }else{
                arrangementContBack.setVisibility(View.GONE);
                arrangementCont.setVisibility(View.GONE);
            }

            // With no matching history, each usage field shows "--"; with a history, each null
            // value does the same.
            if (history == null) {
                avgDailyUsage.setText("--");
                amtUsedLastMonth.setText("--");
                lastPrepaidPayAmount.setText("--");
            } else {
                BigDecimal rawAvgDaily = history.getAverageDailyKiloWattHour();
                BigDecimal rawAmtUsedLastMonth = history.getAmountUsedLastMonth();
                BigDecimal rawLastPrepaidAmt = history.getLastPaymentAmount();

                avgDailyUsage.setText(rawAvgDaily == null ? "--" : rawAvgDaily.toString() + " " + UnitsOfMeasure.KWH.getShortLabel());
                amtUsedLastMonth.setText(rawAmtUsedLastMonth == null ? "--" : UtilCurrency.formatCurrency(rawAmtUsedLastMonth));
                lastPrepaidPayAmount.setText(rawLastPrepaidAmt == null ? "--" : UtilCurrency.formatCurrency(rawLastPrepaidAmt));
            }
            int prepaidMtrDaysRemaining = Integer.parseInt(acctSummary.getPrepaidMtrDaysRemaining());
            String remainingText = (getResources().getQuantityString(R.plurals.bill_pay_text_day, prepaidMtrDaysRemaining));
            // A negative count means the account is behind; -3 shows as "3" followed by the day
            // label and the behind text.
            daysRemaining.setText(Math.abs(prepaidMtrDaysRemaining) + " " + remainingText + " " + (prepaidMtrDaysRemaining < 0 ? getString(R.string.bill_pay_text_behind) : getString(R.string.bill_pay_text_remaining)) + ".");
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the payment entry is removed; paymentsToBalance keeps its value until a
                    // later selection overwrites it.
                    payments.remove(acct);

                    updateTotals();
                    flip(root, cardPay, cardDetails);

                    trackEvent("buttonClick", "cancel", 0L);
                }
            });

            // Ties the slider to its account, amount field and estimate text for the shared
            // listener and for bindAddCont.
            SeekBarTag seekBarTag = new SeekBarTag(acct, payAmt, estDays);
            amtSeekBar.setTag(seekBarTag);

            payAmt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    BigDecimal bigDecimal = UtilCurrency.parseBigDecimalFromCurrency(payAmt.getText().toString());
                    BigDecimal totalAmountTowardsBalance = getAgreementAdjustedAmountTowardsBalance(acctSummary,bigDecimal);
                    if (hasAvgDailyAmt(acctSummary)) {
                        int daysAdd = getEstimatedDaysAdded(totalAmountTowardsBalance, acctSummary.getPrepaidAvgDailyAmt());
                        // A positive account balance is money owed, so it is subtracted from the
                        // amount going to the balance.
                        BigDecimal credit = totalAmountTowardsBalance.add(acctSummary.getAccountBalance().multiply(new BigDecimal(-1)));
                        int daysRemaining = getEstimatedDaysRemaining(credit, acctSummary.getPrepaidAvgDailyAmt());

                        // The slider moves only for changes that did not come from dragging it,
                        // which stops a feedback loop.
                        if (!userSliding) {
                            amtSeekBar.setProgress(getPercentComplete(daysAdd, bigDecimal));
                        }

                        setEstimatedDaysText(amtSeekBar, daysRemaining, credit);
                    }
                    payments.put(acct, bigDecimal);
                    updateTotals();
                }
            });

            payFlipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stays 0 for the money type; only the days type fills it from preferences.
                    int dayCount = 0;
                    BigDecimal totalCharge;
                    if (!isDaysType()) {
                        totalCharge = PrepaidPreferences.getPaymentAmount(getActivity(), preferenceManager);
                    } else {
                        dayCount = PrepaidPreferences.getDayAmount(getActivity(), preferenceManager);
                        // The days type prices the default number of days at the daily average; 30
                        // days at 2.50 costs 75.
                        totalCharge = acctSummary.getPrepaidAvgDailyAmt().multiply(BigDecimal.valueOf(dayCount));
                    }
                    BigDecimal totalAmountTowardsBalance = getAgreementAdjustedAmountFromAmtTowardsBalance(acctSummary,totalCharge);
                    bindAddCont(acct, amtSeekBar, totalAmountTowardsBalance, totalCharge, dayCount);
                    // payments receives the total including the arrangement share, while
                    // paymentsToBalance keeps the base charge for day estimates.
                    payments.put(acct, totalAmountTowardsBalance);//give the agreement adjusted amount, not total
                    paymentsToBalance.put(acct, totalCharge);//the entirety of it, used for calculating days added to balance
                    updateTotals();
                    flip(root, cardPay, cardDetails);
                    trackEvent("buttonClick", "addCredit", 0L);

                }
            });
            payBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<Account, BigDecimal> payments = new HashMap<>();
                    // The account is looked up again by position when the button is clicked, and
                    // only that account's amount is sent.
                    Account acct = getItem(position).getAccount();
                    payments.put(acct, PrepayFragment.this.payments.get(acct));

                    // Nothing is sent unless the selected amount is above zero.
                    if (payments.get(acct) != null && payments.get(acct).compareTo(BigDecimal.ZERO) == 1) {
                        trackEvent("buttonClick", "pay", 0L);
                        onPayButtonClickedListener.payButtonClicked(payments);
                    }
                }
            });

            BigDecimal paymentForAccount = PrepayFragment.this.payments.get(acct);
            BigDecimal costForAccount = PrepayFragment.this.paymentsToBalance.get(acct);
            // An account that already has a payment, for example after recreation or a rebind,
            // opens straight on the pay card with its amount restored.
            if (paymentForAccount != null) {
                bindAddCont(acct, amtSeekBar, paymentForAccount, costForAccount, 0);

                cardDetails.setVisibility(View.GONE);
                cardPay.setVisibility(View.VISIBLE);

                updateTotals();
            }

            avgDailyCharge.setText(UtilCurrency.formatCurrency(acctSummary.getPrepaidAvgDailyAmt()));
            prepaidBalance.setText(UtilCurrency.formatCurrency(acctSummary.getAccountBalance()));
            int outstandingDays = Integer.parseInt(acctSummary.getPrepaidMtrDaysRemaining());
            // The label reads owed when the days remaining are zero or fewer, and credit
            // otherwise.
            prepaidCreditBalanceLbl.setText((outstandingDays <= 0
                    ? getContext().getString(R.string.bill_pay_label_balance_owed)
                    : getContext().getString(R.string.bill_pay_label_prepaid_balance_credit)));
            // A positive balance means money owed and is shown in red.
            prepaidBalance.setTextColor(UtilMath.isGreaterThanZero(acctSummary.getAccountBalance()) ? getContext().getResources().getColor(R.color.red) : Color.BLACK);
            accountBalance.setText(UtilCurrency.formatCurrency(acctSummary.getAccountBalance()));
            accountBalance.setTextColor(UtilMath.isGreaterThanZero(acctSummary.getAccountBalance()) ? getContext().getResources().getColor(R.color.red) : Color.BLACK);

            accountName.setText(getItem(position).getAccount().getSummary().getProviderDesc() + " \u2014 " + getItem(position).getAccount().getSummary().getId().getAcctNbr());

            if(hasAvgDailyAmt(acctSummary)) {
                // Five or fewer days shows in red; without a daily average the default color
                // stays.
                boolean lowOnDays = Integer.parseInt(acctSummary.getPrepaidMtrDaysRemaining()) <= 5;
                if (lowOnDays) {
                    daysRemaining.setTextColor(getContext().getResources().getColor(R.color.red));
                } else {
                    daysRemaining.setTextColor(getContext().getResources().getColor(R.color.subtitle_text));
                }
            }

            String message = UtilAccount.buildAccountMessage(acct);

            // The message area appears only for a non-empty message.
            if (!UtilString.isNullOrEmpty(message)) {
                view.findViewById(R.id.account_message_cont).setVisibility(View.VISIBLE);
                accountMessage.setText(message);
            }

            return view;
        }

        /**
         * True when the prepaid type preference equals the day-amount key; otherwise amounts are
         * chosen as money.
         */
        boolean isDaysType() {
            return PrepaidPreferences.getType(getActivity(), preferenceManager).equals(getString(R.string.pref_key_prepaid_default_day_amount));
        }

        int getMaximumValue() {
            int maximumValue;

            if (isDaysType()) {
                maximumValue = PrepaidPreferences.getMaxDayAmount(getActivity(), preferenceManager);
            } else {
                // The money maximum is cut to an int, so 49.99 becomes 49.
                maximumValue = PrepaidPreferences.getMaxCostAmount(getActivity(), preferenceManager).intValue();
            }

            return maximumValue;
        }

        /**
         * Converts an addition into slider progress out of 100; with a 60-day maximum, 15 days
         * gives 25. The result is truncated, not rounded.
         */
        int getPercentComplete(int daysAdd, BigDecimal amtAdd) {
            double percentComplete;

            if (isDaysType()) {
                percentComplete = (double) daysAdd / getMaximumValue();
            } else {
                percentComplete = amtAdd.doubleValue() / getMaximumValue();
            }

            return (int) (percentComplete * 100.00);
        }

        int getPercentAdded(int daysAdded, BigDecimal amtAdded) {
            double percentAdded;

            if (isDaysType()) {
                double maxDay;

                maxDay = PrepaidPreferences.getMaxDayAmount(getContext(), preferenceManager);
                // Integer days over a double maximum keeps the fractional ratio.
                percentAdded = daysAdded / maxDay;
            } else {
                BigDecimal maxCost = PrepaidPreferences.getMaxCostAmount(getContext(), preferenceManager);
                // A zero maximum cost falls back to 20 to avoid dividing by zero.
                if (maxCost.compareTo(BigDecimal.ZERO) == 0) {
                    maxCost = BigDecimal.valueOf(20);
                }

                // Rounded up to two decimals, so 7 out of 30 gives 0.24 and progress 24.
                BigDecimal perRatio = amtAdded.divide(maxCost, 2, BigDecimal.ROUND_UP);
                percentAdded = perRatio.doubleValue();
            }

            return (int) (percentAdded * 100);
        }

        int getEstimatedDaysAdded(BigDecimal amount, BigDecimal dailyAvg) {
            // Divides to two decimals, then intValue truncates toward zero: 50 / 2.50 gives 20,
            // and 7 / 3 gives 2.
            return amount.divide(dailyAvg, 2, BigDecimal.ROUND_HALF_EVEN).intValue();
        }

        int getEstimatedDaysRemaining(BigDecimal credit, BigDecimal dailyAvg) {
            // A negative credit gives a negative count, truncated toward zero, so -7.5 becomes -7.
            return credit.divide(dailyAvg, 2, BigDecimal.ROUND_HALF_EVEN).intValue();
        }

        /**
         * Fills a row's pay card. Setting the amount text also runs the field's watcher, which
         * records the payment. Days added come from the cost without the arrangement when one is
         * given, else from days minus the days remaining. Without a daily average the slider is
         * hidden and the estimate says days are not estimated.
         */
        void bindAddCont(Account account, SeekBar seekBar, BigDecimal totalAmount, BigDecimal costWithoutAgreementAdjusting, int days) {
            SeekBarTag tag = (SeekBarTag) seekBar.getTag();

            if (totalAmount != null) {
                bindPaymentAmount(totalAmount, tag);
            }

            if (hasAvgDailyAmt(account.getSummary())) {
                int prepaidMtrDaysRemaining = Integer.parseInt(account.getSummary().getPrepaidMtrDaysRemaining());
                int maximumDays = days;
                int daysAdded;

                if (costWithoutAgreementAdjusting != null) {
                    daysAdded = getEstimatedDaysAdded(costWithoutAgreementAdjusting, account.getSummary().getPrepaidAvgDailyAmt());
                } else {
                    daysAdded = maximumDays - prepaidMtrDaysRemaining;
                }

                // With no amount and no days beyond what remains, the field is set to zero and the
                // slider is left untouched.
                if (maximumDays <= prepaidMtrDaysRemaining && totalAmount == null) {
                    bindPaymentAmount(BigDecimal.ZERO, tag);
                } else {
                    seekBar.setEnabled(true);
                    seekBar.setProgress(getPercentAdded(daysAdded, totalAmount));

                    if (totalAmount == null) {
                        // With no amount, the progress handler computes the amount and stores it
                        // as if the user had moved the slider.
                        onProgressChanged(seekBar, daysAdded, true);
                    } else {
                        if (costWithoutAgreementAdjusting != null) {
                            BigDecimal prepaidBalance = tag.account.getSummary().getAccountBalance();
                            BigDecimal credit = (prepaidBalance.multiply(new BigDecimal(-1))).add(costWithoutAgreementAdjusting);
                            int daysRemaining = getEstimatedDaysRemaining(credit, tag.account.getSummary().getPrepaidAvgDailyAmt());

                            setEstimatedDaysText(seekBar, daysRemaining, credit);
                        }
                    }
                }
            } else {
                seekBar.setVisibility(View.GONE);
                bindPaymentAmount(totalAmount == null ? BigDecimal.ZERO : totalAmount, tag);
                tag.estDays.setText(R.string.bill_pay_text_days_remaining_not_est);
            }
        }

        /**
         * Plays a 3D flip between the two card faces of one row. The flip runs in reverse when the
         * target face is already visible, and it pivots on the center of whichever face is
         * showing. The totals panel is checked again 100 ms after the animation ends.
         */
        void flip(View cont, View from, View to) {
            boolean reversed = to.getVisibility() == View.VISIBLE;
            int halfWidth = (reversed ? to.getWidth() : from.getWidth()) / 2;
            int halfHeight = (reversed ? to.getHeight() : from.getHeight()) / 2;

            Flip3dAnimation rotation = new Flip3dAnimation(to, from, halfWidth, halfHeight, reversed);

            rotation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    totalsCont.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toggleTotalsPanelVisibility();
                        }
                    }, 100);
                }
            });

            cont.startAnimation(rotation);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            userSliding = fromUser;
            SeekBarTag seekBarTag = (SeekBarTag) seekBar.getTag();
            AccountSummary acctSummary = seekBarTag.account.getSummary();
            int percent = progress;
            BigDecimal balance = BigDecimal.ZERO;
            BigDecimal balanceBeforeAgreements = BigDecimal.ZERO;
            int maximumValue = getMaximumValue();

            if (hasAvgDailyAmt(acctSummary)) { //if they've turned off predictions don't set or in any way telegraph how many days maybe billable were payed for.
                if (isDaysType()) {
                    double bareBalance = UtilMath.percentOf(maximumValue, percent);
                    int numDays = (int) Math.round(bareBalance);
                    // The days type rounds to whole days, then prices them at two decimals, half
                    // up; 30 days at 2.50 gives 75.00, and the arrangement share is then added on
                    // top.
                    balanceBeforeAgreements = acctSummary.getPrepaidAvgDailyAmt().multiply(BigDecimal.valueOf(numDays)).setScale(2, BigDecimal.ROUND_HALF_UP);
                    balance = getAgreementAdjustedAmountFromAmtTowardsBalance(acctSummary,balanceBeforeAgreements);
                } else {
                    double bareBalance = UtilMath.percentOf(maximumValue, percent);
                    // The money type treats the slider value as the full payment; only the part
                    // left after the arrangement share counts toward the balance.
                    balance = BigDecimal.valueOf(bareBalance);
                    balanceBeforeAgreements = getAgreementAdjustedAmountTowardsBalance(acctSummary,balance);//total money being added towards balance
                    int daysAdded = balanceBeforeAgreements.divide(acctSummary.getPrepaidAvgDailyAmt(), 2, BigDecimal.ROUND_HALF_UP).intValue();//days added to balance
                }
            }

            if (fromUser) {
                // These writes are limited to user drags so that programmatic progress changes do
                // not overwrite stored selections.
                PrepayFragment.this.payments.put(seekBarTag.account, balance);//uses totalAmount,
                paymentsToBalance.put(seekBarTag.account, balanceBeforeAgreements);//used to show money, or days if prepay prediction.
                bindPaymentAmount(balance, seekBarTag);
            }
            BigDecimal prepaidBalance = acctSummary.getAccountBalance();
            BigDecimal credit = (prepaidBalance.multiply(new BigDecimal(-1))).add(balanceBeforeAgreements);
            int daysRemaining = getEstimatedDaysRemaining(credit, acctSummary.getPrepaidAvgDailyAmt());

            setEstimatedDaysText(seekBar, daysRemaining, credit);
            updateTotals();

            // Cleared afterwards so later typed amounts move the slider again.
            userSliding = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        private void bindPaymentAmount(BigDecimal balance, SeekBarTag tag) {
            // Setting the text runs the amount field's watcher, which updates payments and the
            // totals.
            tag.payment.setText(UtilCurrency.formatCurrency(balance));
        }

        /**
         * A negative credit value means the balance stays owed, so both counts show as absolute
         * values with "behind". Image tags are stripped before the HTML is parsed.
         */
        void setEstimatedDaysText(SeekBar seekBar, int estimatedDays, BigDecimal credit) {
            SeekBarTag tag = (SeekBarTag) seekBar.getTag();
            String daysStr;
            if (credit.compareTo(BigDecimal.ZERO) < 0) {
                // For example, a credit of -12.40 with -5 days reads as 5 days behind and 12.40
                // behind, both in bold.
                daysStr = "<b>" + Math.abs(estimatedDays) + " " +
                        getResources().getQuantityString(R.plurals.bill_pay_text_day, estimatedDays) +
                        "</b> behind. <b>" + UtilCurrency.formatCurrency(Math.abs(credit.doubleValue())) + "</b> behind.";
            } else {
                daysStr = "<b>" + Math.abs(estimatedDays) + " " +
                        getResources().getQuantityString(R.plurals.bill_pay_text_day, estimatedDays) +
                        "</b> remaining. <b>" + UtilCurrency.formatCurrency(credit) + "</b> remaining.";
            }

            tag.estDays.setText(Html.fromHtml(UtilString.removeHtmlImageTags(daysStr)));
        }

        /**
         * Hides the keyboard shown for the given amount field.
         */
        void hideSoftInput(EditText amtEdit) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(amtEdit.getWindowToken(), 0);
        }

        /**
         * Row data kept on each slider so the single listener can reach the account, the amount
         * field and the estimate text of that row.
         */
        private class SeekBarTag {
            Account account;
            CurrencyField payment;
            TextView estDays;

            SeekBarTag(Account account, CurrencyField amount, TextView estDays) {
                this.account = account;
                this.payment = amount;
                this.estDays = estDays;
            }
        }
    }

    /**
     * Receives account-to-amount maps: pay-all sends every non-zero selection, and a row's pay
     * button sends one positive entry.
     */
    public interface OnPayButtonClickedListener {
        void payButtonClicked(Map<Account, BigDecimal> payments);
    }
}
