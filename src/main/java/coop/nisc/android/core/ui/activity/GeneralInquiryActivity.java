/*
 * Runs the general-inquiry contact flow. A GeneralInquiryFragment lists contact options, and this
 * activity decides which options are supported. On a selection it either opens
 * SelectAccountForContactUsActivity at once or, for an outage ("oms") option, first loads the
 * outage terms and conditions and shows them when required. Registered restore contacts are loaded
 * through a view model at creation so they can be passed on to the outage contact settings screen.
 * Service-location callbacks and Otto events swap the custom form, outage contact settings or
 * send-confirmation fragment into the content container. The selected option, accounts, verifiers
 * and terms settings survive recreation through the saved-instance bundle.
 */
package coop.nisc.android.core.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.squareup.otto.Subscribe;

import coop.nisc.android.core.R;
import coop.nisc.android.core.concurrent.NoOpSubscriber;
import coop.nisc.android.core.event.servicestatus.OutageContactSettingsCancelledEvent;
import coop.nisc.android.core.event.servicestatus.OutageContactSettingsCompletedEvent;
import coop.nisc.android.core.model.modelcontroller.TermsAndConditionsModelController;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.contactus.ContactOption;
import coop.nisc.android.core.pojo.contactus.ServiceOrderTypeVerifier;
import coop.nisc.android.core.pojo.messenger.OpenEvent;
import coop.nisc.android.core.pojo.messenger.contact.RegisteredContact;
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation;
import coop.nisc.android.core.pojo.terms.TermsAndConditionsSettings;
import coop.nisc.android.core.pojo.terms.TermsAndConditionsTypes;
import coop.nisc.android.core.pojo.userprofile.UserProfileManager;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.ui.dialog.ConfirmationDialogFragment;
import coop.nisc.android.core.ui.dialog.TermsAndConditionsDialogFragment;
import coop.nisc.android.core.ui.fragment.BaseFragment;
import coop.nisc.android.core.ui.fragment.ContactUsServiceLocationSelectionFragment;
import coop.nisc.android.core.ui.fragment.CustomFormFragment;
import coop.nisc.android.core.ui.fragment.GeneralInquiryFragment;
import coop.nisc.android.core.ui.fragment.MessageDialogFragment;
import coop.nisc.android.core.ui.fragment.OutageContactSettingsFragment;
import coop.nisc.android.core.ui.fragment.SendContactConfirmationFragment;
import coop.nisc.android.core.util.FragmentTags;
import coop.nisc.android.core.util.UtilAccount;
import coop.nisc.android.core.util.UtilCollection;
import coop.nisc.android.core.util.UtilString;
import coop.nisc.android.core.util.UtilTermsAndConditions;
import coop.nisc.android.core.viewmodel.LoadableResourceObserver;
import coop.nisc.android.core.viewmodel.SubscribedContactsViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class GeneralInquiryActivity extends BaseDisposableAwareActivity implements
        GeneralInquiryFragment.ContactUsContext, ContactUsServiceLocationSelectionFragment.AccountListContext,
        SendContactConfirmationFragment.SubmissionCanceledListener, MessageDialogFragment.MessageDialogListener,
        FragmentManager.OnBackStackChangedListener, CustomFormFragment.SubmissionCanceledListener,
        TermsAndConditionsDialogFragment.OnTermsAndConditionsButtonClickedListener,
        ConfirmationDialogFragment.ConfirmationDialogListener {

    /**
     * Set only by the contact observer callbacks in setupObservers and null before the first
     * result. An error stores an empty list rather than null.
     */
    ArrayList<RegisteredContact> contacts;

    /**
     * Bundle keys shared by onSaveInstanceState and the restore branch of onCreate; the two must
     * stay in step.
     */
    private static final String SELECTED_CONTACT_OPTION = "selectedContactOption";
    private static final String ACCOUNTS = "accounts";
    private static final String VERIFIERS = "verifiers";
    private static final String TERMS_AND_CONDITIONS = "termsAndConditions";

    /**
     * Set by onContactOptionSelected and cleared by accountListDialogCanceled. Its type drives the
     * outage, custom-form and confirmation branches throughout the class.
     */
    private ContactOption selectedContactOption;
    /**
     * For an outage option this holds only the accounts that can report an outage; otherwise it
     * holds every account the fragment passed in.
     */
    private List<Account> accounts;
    private List<ServiceOrderTypeVerifier> verifiers;
    /**
     * Read once in onCreate from the "reportOutages" configuration permission and passed into the
     * static isOptionSupported check.
     */
    private boolean hasReportOutagePermission;
    private boolean noServiceLocs;
    private String title;

    @Inject
    SharedPreferences sharedPreferences;

    @Inject
    UserProfileManager userProfileManager;

    @Inject
    PreferenceManager preferenceManager;

    @Inject
    TermsAndConditionsModelController termsAndConditionsModelController;

    /**
     * Null until the outage terms have been fetched. A null value is what tells
     * onContactOptionSelected and onCreateDisposables that a fetch is still needed.
     */
    TermsAndConditionsSettings termsAndConditionsSettings;

    private static final String ERROR_DIALOG_TAG = "errorDialogTag";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This local injected instance shadows the field of the same name for the rest of
        // onCreate.
        SharedPreferences sharedPreferences = inject(SharedPreferences.class);
        hasReportOutagePermission = inject(ConfigurationManager.class)
                .hasPermission("reportOutages");
        noServiceLocs = sharedPreferences.getBoolean("noServiceLocations", false);

        setContentView(R.layout.activity_singlepane_empty);

        // On recreation the fragment manager restores the fragments itself, so only the fields are
        // read back. The initial fragment is created only on a first launch, which avoids stacking
        // a duplicate.
        if (savedInstanceState != null) {
            // handles orientation change
            selectedContactOption = savedInstanceState.getParcelable(SELECTED_CONTACT_OPTION);
            accounts = savedInstanceState.getParcelableArrayList(ACCOUNTS);
            verifiers = savedInstanceState.getParcelableArrayList(VERIFIERS);
            termsAndConditionsSettings = savedInstanceState.getParcelable(TERMS_AND_CONDITIONS);
        } else {
            GeneralInquiryFragment fragment = GeneralInquiryFragment.Companion.create();
            replaceFragment(R.id.root_container, fragment, "fragment",
                    false);
        }
        // Reattaches this new activity instance as listener to a terms dialog that was showing
        // before recreation, using the same tag that createOutageTermsAndConditionsDialogPopup
        // shows it under.
        TermsAndConditionsDialogFragment fragment = (TermsAndConditionsDialogFragment)
                getSupportFragmentManager()
                        .findFragmentByTag("TermsAndConditionsDialogFragment");
        if(fragment != null) {
            fragment.setOnTermsAndConditionsButtonClickedListener(this);
        }

        title = getResources().getString(R.string.contact_title_general_inquiry);
        setTitle(title);

        setProgressDialogMsg(getString(R.string.generic_dialog_msg_loading));

        // Lets onBackStackChanged reset the action bar title once every pushed fragment has been
        // popped.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Starts the contact load on every creation, so contacts is filled again after recreation
        // too.
        setupObservers();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SELECTED_CONTACT_OPTION, selectedContactOption);
        // The bundle needs ArrayList instances, so both lists are converted before they are
        // stored.
        outState.putParcelableArrayList(ACCOUNTS, UtilCollection.toArrayList(accounts));
        outState.putParcelableArrayList(VERIFIERS, UtilCollection.toArrayList(verifiers));
        outState.putParcelable(TERMS_AND_CONDITIONS, termsAndConditionsSettings);
    }

    /**
     * The wildcard list is copied into a concrete ArrayList<Account> so it can be filtered and
     * stored. For an outage option there are three paths: if the terms are unknown they are
     * fetched and the subscriber continues the flow; if the terms must be shown, the dialog's
     * buttons continue it; otherwise the flow continues right away.
     */
    @Override
    public void onContactOptionSelected(ContactOption contactOption, List<? extends Account> accountList,
                                        List<ServiceOrderTypeVerifier> verifiers) {

        selectedContactOption = contactOption;
        this.verifiers = verifiers;
        ArrayList<Account> allAccounts = new ArrayList<>();
        allAccounts.addAll(accountList);
        if (selectedContactOption != null && "oms".equalsIgnoreCase(selectedContactOption.getType())) {
            // make a list with accounts that can report an outage
            this.accounts = UtilAccount.
                    getAccountsThatCanReportAnOutage(allAccounts, getCoopSettings());
            if(termsAndConditionsSettings == null) {
                addTermsAndConditionsDisposable();
            } else if(termsAndConditionsSettings.shouldDisplayTerms()){
                createOutageTermsAndConditionsDialogPopup();
            } else {
                continueContactUsWorkflow();
            }
        } else {
            accounts = allAccounts;
            continueContactUsWorkflow();
        }
    }

    @Override
    public void showLoadingIndicator() {
        showLoading();
    }

    @Override
    public void removeLoadingIndicator() {
        removeLoading();
    }

    /**
     * The tag must match the lookups in onCreate and dismissTermsDialog, or a restored dialog
     * would lose its listener and could not be dismissed.
     */
    void createOutageTermsAndConditionsDialogPopup(){
        TermsAndConditionsDialogFragment dialog =
                TermsAndConditionsDialogFragment.newInstance(termsAndConditionsSettings);
        dialog.setOnTermsAndConditionsButtonClickedListener(GeneralInquiryActivity.this);
        dialog.show(getSupportFragmentManager(), "TermsAndConditionsDialogFragment");
    }

    /**
     * The view model is scoped to this activity, so it outlives configuration changes. The
     * observer routes result, error and loading states to the three lambdas below. The lambdas
     * return null in place of Unit, which satisfies the Kotlin function types.
     */
    private void setupObservers(){
        SubscribedContactsViewModel viewModel = new ViewModelProvider(this).get(
                SubscribedContactsViewModel.class);

        Function1<List<RegisteredContact>, Unit> handleContacts = contactResult -> {
            contacts = new ArrayList<>(contactResult);
            removeLoadingIndicator();
            return null;
        };

        Function1<Throwable, Unit> handleError = (throwable) -> {
            contacts = new ArrayList<>();
            removeLoadingIndicator();
            return null;
        };

        Function0<Unit> handleLoading = () -> {
            showLoadingIndicator();
            return null;
        };

        SharedPreferences providerPreferences =
                preferenceManager.getProviderPreferences();
        // The user identifier comes from the provider preferences; an empty string is sent when
        // none is stored.
        String userIdentifier = providerPreferences.getString(
                "user",
                ""
        );

        // Only contacts registered for these two restore events are requested, because those are
        // what the outage flow offers for notification.
        List<OpenEvent> openEvents = new ArrayList<>();
        openEvents.add(OpenEvent.POWER_OUTAGE_RESTORED);
        openEvents.add(OpenEvent.POWER_RESTORED);

        viewModel.getLiveContacts().observe(this,
                new LoadableResourceObserver<List<RegisteredContact>>(handleContacts, handleError, handleLoading));
        viewModel.getContacts(openEvents, userIdentifier);
    }

    /**
     * Passes the option, title, accounts and verifiers to the account-selection activity. The
     * casts need accounts and verifiers to be ArrayList instances at runtime, or a
     * ClassCastException is thrown.
     */
    void continueContactUsWorkflow() {
        //create a new activity to ask the user to select an account or service location
        Intent selectAccountIntent = new Intent(this,
                SelectAccountForContactUsActivity.class)
                .putExtra("coop.nisc.android.core.ContactOption",
                        (Parcelable) selectedContactOption)
                .putExtra("coop.nisc.android.core.Title", title)
                .putParcelableArrayListExtra("coop.nisc.android.core.AccountList", (ArrayList<? extends Parcelable>) accounts);
        selectAccountIntent.putParcelableArrayListExtra("coop.nisc.android.core.serviceOrderTypeVerifiers",
                (ArrayList<? extends Parcelable>) verifiers);
        // An outage report first asks for the call-back number with the restore contacts loaded here.
        if ("oms".equals(selectedContactOption.getType())) {
            selectAccountIntent.putExtra("coop.nisc.android.core.showOutageContactSettings", showOutageContactSettings())
                    .putParcelableArrayListExtra("coop.nisc.android.core.contacts", contacts);
        }

        // If SelectAccountForContactUsActivity is already in the task, the activities above it are
        // cleared and it is reused instead of a second copy being stacked.
        selectAccountIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(selectAccountIntent);
    }

    /**
     * Adapts the fragment's callback to the static check by copying the wildcard list and reading
     * the coop's outage service types and this activity's flags.
     */
    @Override
    public boolean isOptionSupported(ContactOption contactOption, List<? extends Account> accounts) {
        ArrayList<Account> allAccounts = new ArrayList<>();
        allAccounts.addAll(accounts);
        List<String> servicesToReportOutagesOnList = getCoopSettings().getServicesToReportOutagesOnList();

        return isOptionSupported(contactOption, allAccounts, servicesToReportOutagesOnList,
                hasReportOutagePermission, noServiceLocs);
    }

    /**
     * Goes through the list of accounts to make sure
     * at least one of them can report outage. Then checks based on rules
     * for the specific option type to determine if the option is supported.
     *
     * @param contactOption        the option to check
     * @param accounts             the list of accounts
     * @param servicesToReportOutagesOnList the service types outages can be reported on
     * @param hasReportOutagePermission states whether the caller is allowed to report an outage.
     * @param noServiceLocs        states whether the caller has no service locations
     * @return true if the given option is supported, otherwise false
     */
    public static boolean isOptionSupported(ContactOption contactOption, List<Account> accounts,
                                            List<String> servicesToReportOutagesOnList,
                                            boolean hasReportOutagePermission, boolean noServiceLocs) {

        // verify that at least one account can report an outage
        boolean atLeastOneAccountSupported = false;
        // The loop stops at the first account that can report an outage. An empty account list
        // leaves the flag false, so every outage option is rejected.
        for (Account acct : accounts) {
            if (UtilAccount.canAccountReportOutage(acct,servicesToReportOutagesOnList)) {
                atLeastOneAccountSupported = true;
                break;
            }
        }

        // An outage option needs both the permission and at least one capable account. For
        // example, with the permission granted but no capable account, the method returns false
        // here.
        if ("oms".equals(contactOption.getType()) && (!hasReportOutagePermission || !atLeastOneAccountSupported)) {
            return false;
        }
        // The option is rejected if it is hidden, has a null or empty title, or needs a service
        // location when the caller has none. For example, a titled, visible option with
        // requiresServiceLocation true and noServiceLocs true returns false.
        return !contactOption.showOnContactUs() || UtilString.isNullOrEmpty(contactOption.getTitle()) ||
                (contactOption.requiresServiceLocation() && noServiceLocs) ? false : true;
    }

    @Override
    public void handleNoOptions() {
        showMessage(getString(R.string.generic_dialog_title_error),
                getString(R.string.contact_dialog_msg_no_contact_options),
                true, false, "GeneralInquiryActivity");
    }

    /**
     * Removes the location-selection fragment, popping the top back stack entry first when one
     * exists. Then it pushes the next screen chosen by option type: a custom form, outage contact
     * settings when showOutageContactSettings allows it, or otherwise the send confirmation. Each
     * screen is added under its own tag so back navigation and confirmationFragment can find it.
     */
    @Override
    public void serviceLocationSelected(Account account, ServiceLocation location, boolean onlyAccount) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(ContactUsServiceLocationSelectionFragment.TAG);
        if (fragment!=null) {
            if(fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
            fm.beginTransaction().remove(fragment).commit();
        }

        BaseFragment fragmentToReplaceWith;
        String tag;
        if ("customFormType".equals(selectedContactOption.getType())) {
            fragmentToReplaceWith = CustomFormFragment.create(selectedContactOption, account, location, false);
            tag = "CustomFormFragment";
        } else if (showOutageContactSettings()) {
            // Reads the injected field, not the local instance used in onCreate; an empty string
            // is used when no email is stored.
            String email = sharedPreferences.getString( "email", "");
            fragmentToReplaceWith = OutageContactSettingsFragment.Companion.newInstance(email, account, location, contacts);
            tag = OutageContactSettingsFragment.Companion.getTAG();
        } else {
            fragmentToReplaceWith = SendContactConfirmationFragment.Companion.newInstance(selectedContactOption, account, location, false, "", false);
            tag = FragmentTags.Companion.getSEND_CONTACT_CONFIRMATION();
        }
        fm.beginTransaction().addToBackStack(tag)
                .replace(R.id.content_container, fragmentToReplaceWith, tag)
                .commit();
    }

    /**
     * Requires contacts to have been set by the observer. Example: with no contacts and no
     * callback number to enter, it returns false. With contacts present, an "oms" option and "OMS"
     * among the available systems, it returns true. The same case without "OMS" and without a
     * callback number returns false.
     */
    private boolean showOutageContactSettings() {
        boolean enterOutageCallbackNumber = getCoopSettings().getEnterOutageCallbackNumber();
        //with no contacts and no callback number to enter, there is nothing to ask for
        if (contacts.isEmpty() && !enterOutageCallbackNumber) {
            return false;
        }

        List<String> availableSystems = getCoopConfiguration().getAvailableSystems();
        return "oms".equals(selectedContactOption.getType()) &&
                (availableSystems.contains("OMS") || enterOutageCallbackNumber);
    }

    /**
     * Clearing the option also stops onCreateDisposables from fetching outage terms for a choice
     * the user abandoned.
     */
    @Override
    public void accountListDialogCanceled() {
        selectedContactOption = null;
    }

    /**
     * <p>Returns list of "service types" to display for the currently selected contact option. Used for display on contact us screens.</p>
     *
     * @return List of service types to display for the currently selected contact option (and coop settings).
     */
    @Override
    public List<String> getServiceTypesToDisplay() {
        // Outage options show the coop's usage service types; without coop settings the list falls
        // back to electric alone. Every other option gets an empty list.
        if (selectedContactOption != null && "oms".equals(selectedContactOption.getType())) {
            if (getCoopSettings() != null) {
                return getCoopSettings().getServicesToDisplayForUsage();
            } else {
                return Collections.singletonList(Account.Companion.getSERVICE_TYPE_ELECTRIC());
            }
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * One method answers both the confirmation fragment's and the custom form's
     * SubmissionCanceledListener, because the two interfaces declare the same signature.
     */
    @Override
    public void onSubmissionCanceled() {
        closeContactConfirmationFragment();
    }

    @Override
    public void messageDialogDismissed(String tag) {
        //clear the back stack once a success or needed-date error dialog is dismissed
        if (SendContactConfirmationFragment.SUCCESS_DIALOG_TAG.equals(tag) ||
                "successDialog".equals(tag) ||
                "neededDateErrorDialog".equals(tag)) {
            
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, which returns to the
            // screen that was showing before any fragment was pushed.
            getSupportFragmentManager().popBackStack(
                    null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onBackStackChanged() {
        // The title is restored only when the stack is empty, because pushed fragments may have
        // changed the action bar.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            resetActionBar(title);
        }
    }

    /**
     * The title is reset before popping so it is already correct if no back stack change is
     * reported.
     */
    private void closeContactConfirmationFragment() {
        resetActionBar(title);
        getSupportFragmentManager().popBackStack(
                null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Posted through Otto once outage contact settings are done. It clears the location selector
     * the same way serviceLocationSelected does, then pushes the confirmation with the event's
     * account, location and one-time callback choices.
     */
    @Subscribe
    public void onOutageContactSettingsCompletedEvent(OutageContactSettingsCompletedEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(ContactUsServiceLocationSelectionFragment.TAG);
        if (fragment != null) {
            if(fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
            fm.beginTransaction().remove(fragment).commit();
        }

        SendContactConfirmationFragment fragmentToReplaceWith = SendContactConfirmationFragment.Companion.newInstance(selectedContactOption,
                event.getAccount(), event.getLocation(), event.getStoreOneTimeCallback(), event.getOneTimeCallBackNumber(), false);

        String tag = FragmentTags.Companion.getSEND_CONTACT_CONFIRMATION();
        fm.beginTransaction().addToBackStack(tag)
                .replace(R.id.content_container, fragmentToReplaceWith, tag)
                .commit();
    }

    // The enable-location dialog answers the activity; the confirmation screen that showed it acts on them.
    private SendContactConfirmationFragment confirmationFragment() {
        // The instanceof test also covers a missing fragment, since a null lookup is not an
        // instance and yields null.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentTags.Companion.getSEND_CONTACT_CONFIRMATION());
        return fragment instanceof SendContactConfirmationFragment ? (SendContactConfirmationFragment) fragment : null;
    }

    /**
     * Dialog answers are dropped when no confirmation fragment is attached. The lookup runs twice,
     * once for the check and once for the call.
     */
    @Override
    public void confirmDialogYesClicked(String tag) {
        if (confirmationFragment() != null) confirmationFragment().confirmDialogYesClicked();
    }

    @Override
    public void confirmDialogNoClicked(String tag) {
        if (confirmationFragment() != null) confirmationFragment().confirmDialogNoClicked();
    }

    @Override
    public void confirmDialogCanceled(String tag) {
        if (confirmationFragment() != null) confirmationFragment().confirmDialogCanceled();
    }

    /**
     * Cancelling the outage contact settings unwinds the whole back stack, just like cancelling a
     * submission.
     */
    @Subscribe
    public void onOutageContactSettingsCancelledEvent(OutageContactSettingsCancelledEvent event) {
        closeContactConfirmationFragment();
    }

    /**
     * The dialog finishes the activity when dismissed, so a failed terms fetch ends the contact
     * flow.
     */
    void createFailureDialog() {
        MessageDialogFragment dialog = new MessageDialogFragment.Builder(
                getString(R.string.contact_message_dialog_error_title),
                getString(R.string.contact_message_dialog_error_message))
                .finishActivityOnDismiss(true)
                .build();
        dialog.show(getSupportFragmentManager(), ERROR_DIALOG_TAG);
    }

    /**
     * The dialog is dismissed and acceptance recorded before the flow continues, so the terms
     * screen is no longer on top when the next activity starts.
     */
    @Override
    public void onAcceptBtnClicked(List<TermsAndConditionsSettings> termsAndConditionsSettingsList) {
        dismissTermsDialog();
        UtilTermsAndConditions.acceptTerms(termsAndConditionsSettingsList, preferenceManager, userProfileManager);
        continueContactUsWorkflow();
    }

    /**
     * Declining the outage terms closes the whole activity rather than returning to the option
     * list.
     */
    @Override
    public void onDeclineBtnClicked(List<TermsAndConditionsSettings> termsAndConditionsSettingsList) {
        dismissTermsDialog();
        finish();
    }

    private void dismissTermsDialog(){
        TermsAndConditionsDialogFragment fragment =
                (TermsAndConditionsDialogFragment) getSupportFragmentManager().findFragmentByTag(
                        "TermsAndConditionsDialogFragment");
        if(fragment != null){
            fragment.dismiss();
        }
    }

    /**
     * When the base class calls this, it fetches the terms again if an outage option is selected
     * but no settings are stored, as after recreation while a fetch was still pending.
     */
    @Override
    protected void onCreateDisposables() {
        if(termsAndConditionsSettings == null && selectedContactOption != null && "oms".equals(selectedContactOption.getType())) {
            addTermsAndConditionsDisposable();
        }
    }

    /**
     * The subscription is registered through addDisposable so the base activity owns its lifetime.
     */
    private void addTermsAndConditionsDisposable(){
        TermsAndConditionsModelController.Parameters params =
                new TermsAndConditionsModelController.Parameters(TermsAndConditionsTypes.OUTAGE);
        TermsAndConditionsSettingsSubscriber subscriber =
                new TermsAndConditionsSettingsSubscriber();
        addDisposable(termsAndConditionsModelController.getFlowable(params).subscribeWith(subscriber));
    }

    /**
     * Completes the terms step that onContactOptionSelected or onCreateDisposables started.
     */
    private class TermsAndConditionsSettingsSubscriber extends
            NoOpSubscriber<TermsAndConditionsSettings> {
        @Override
        public void onNext(TermsAndConditionsSettings termsAndConditionsSettings) {
            // Storing the settings means later outage selections skip the fetch. A null value or
            // terms that need no display let the flow continue directly.
            GeneralInquiryActivity.this.termsAndConditionsSettings = termsAndConditionsSettings;
            if(termsAndConditionsSettings != null && termsAndConditionsSettings.shouldDisplayTerms()) {
                createOutageTermsAndConditionsDialogPopup();
            } else {
                continueContactUsWorkflow();
            }
        }

        @Override
        public void onError(Throwable t) {
            // A fetch failure does not continue the flow; the user only sees the closing error
            // dialog.
            createFailureDialog();
        }
    }
}
