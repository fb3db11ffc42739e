/*
 * Lets the user pick a meter from the accounts and read summaries passed in the intent, then shows
 * the entry screen for the chosen meter. The selection fragment is added on first launch. Choosing
 * a meter swaps it for an EnterMeterReadingFragment in the same container. Yes, no and cancel
 * results from confirmation dialogs are forwarded to that fragment once it exists. Accounts,
 * summaries and the coop configuration are kept in saved state, and the configuration falls back
 * to getCoopConfiguration when absent.
 */
package coop.nisc.android.core.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.reading.ConsumerReadMeterSummary;
import coop.nisc.android.core.pojo.utility.CoopConfiguration;
import coop.nisc.android.core.ui.dialog.ConfirmationDialogFragment;
import coop.nisc.android.core.ui.fragment.EnterMeterReadingFragment;
import coop.nisc.android.core.ui.fragment.MeterSelectionFragment;
import coop.nisc.android.core.util.FragmentTags;

import java.util.ArrayList;
import java.util.List;

public final class EnterMeterReadingActivity extends BaseActivity
        implements MeterSelectionFragment.MeterSelectionListener,
            ConfirmationDialogFragment.ConfirmationDialogListener {

    private static final String ACCOUNT_LIST = "accountList";
    private static final String COOP_CONFIGURATION = "coopConfiguration";
    private static final String SELECTED_SUMMARY = "selectedSummary";
    private static final String SELECTED_ACCOUNT = "selectedAccount";
    private static final String SUMMARY_LIST = "summaryList";

    private List<Account> accounts;
    private List<ConsumerReadMeterSummary> summaries;
    private CoopConfiguration configuration;

    private ConsumerReadMeterSummary selectedSummary;
    private Account selectedAccount;

    private EnterMeterReadingFragment enterMeterReadingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.enter_meter_readings);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // The selection fragment is added only on first launch; after recreation the fragment
        // manager restores fragments itself, and they are found again by tag.
        if (savedInstanceState == null) {
            accounts = getIntent().getParcelableArrayListExtra("coop.nisc.android.core.AccountList");
            summaries = getIntent().getParcelableArrayListExtra("ConsumerReadMeterData");

            // An existing selection fragment is reused rather than created twice.
            Fragment meterSelectionFragment = fragmentManager.findFragmentByTag(MeterSelectionFragment.TAG);

            if (meterSelectionFragment == null) {
                meterSelectionFragment = MeterSelectionFragment.createInstance(accounts, summaries);
            }

            fragmentManager.beginTransaction()
                    .add(R.id.root_container, meterSelectionFragment, MeterSelectionFragment.TAG)
                    .commit();
        } else {
            accounts = savedInstanceState.getParcelableArrayList(ACCOUNT_LIST);
            summaries = savedInstanceState.getParcelableArrayList(SUMMARY_LIST);
            configuration = savedInstanceState.getParcelable(COOP_CONFIGURATION);
            // The entry fragment is looked up again so dialog callbacks keep reaching it. The
            // lookup gives null if no meter had been chosen before recreation.
            enterMeterReadingFragment = (EnterMeterReadingFragment) fragmentManager.findFragmentByTag(FragmentTags.Companion.getENTER_METER_READING());
        }

        // Covers both a first launch and a saved state that held no configuration.
        if (configuration == null) {
            configuration = getCoopConfiguration();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(SELECTED_ACCOUNT, selectedAccount);
        outState.putParcelable(SELECTED_SUMMARY, selectedSummary);
        outState.putParcelable(COOP_CONFIGURATION, configuration);
        // The lists are copied into ArrayLists because the bundle API needs that type while the
        // fields are declared as List.
        outState.putParcelableArrayList(ACCOUNT_LIST, new ArrayList<>(accounts));
        outState.putParcelableArrayList(SUMMARY_LIST, new ArrayList<>(summaries));
    }

    @Override
    public void meterSummarySelected(ConsumerReadMeterSummary summary, Account account) {

        selectedSummary = summary;
        selectedAccount = account;

        // Present-reading updates are allowed only when a configuration exists and its setting is
        // true; a null configuration gives false.
        boolean allowPresentUpdates = configuration != null
                && configuration.getSettings().getEnterMeterReadingsUpdatePresentAllowed();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // An existing entry fragment with this tag is reused unchanged; only a newly created one
        // receives this summary, account and flag.
        Fragment fragment = fragmentManager.findFragmentByTag(FragmentTags.Companion.getENTER_METER_READING());

        if (fragment == null) {
            fragment = EnterMeterReadingFragment.createInstance(selectedAccount, summary, allowPresentUpdates);
        }

        enterMeterReadingFragment = (EnterMeterReadingFragment) fragment;

        // Replace removes the selection fragment from the container, so only one of the two
        // screens is shown at a time.
        replaceDetailFragment(
                fragmentManager,
                fragment,
                FragmentTags.Companion.getENTER_METER_READING());
    }

    private static void replaceDetailFragment(FragmentManager fragmentManager, Fragment fragment, String tag) {
        fragmentManager.beginTransaction()
                .replace(R.id.root_container, fragment, tag)
                .commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setTitle(getString(R.string.bill_pay_title_meter_reading_select_a_meter));
    }

    @Override
    public void confirmDialogYesClicked(String tag) {
        // The field is set in meterSummarySelected and found again after recreation. Before a
        // selection is made, dialog results are dropped.
        if (enterMeterReadingFragment != null) {
            enterMeterReadingFragment.confirmDialogYesClicked();
        }
    }

    /**
     * The tag is ignored, as in the other two dialog callbacks; any confirmation dialog result
     * goes to the entry fragment.
     */
    @Override
    public void confirmDialogNoClicked(String tag) {
        if (enterMeterReadingFragment != null) {
            enterMeterReadingFragment.confirmDialogNoClicked();
        }
    }

    @Override
    public void confirmDialogCanceled(String tag) {
        if (enterMeterReadingFragment != null) {
            enterMeterReadingFragment.confirmDialogCanceled();
        }
    }
}
