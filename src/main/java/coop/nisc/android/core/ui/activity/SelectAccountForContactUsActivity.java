/*
 * Reads the contact option, title, account list and verifiers from the starting intent and first
 * shows a service location chooser built from them. When a location is picked, the chooser in
 * root_container is replaced either by a form tagged "form" or by the outage settings under their
 * own tag. The outage settings answer through Otto events, which either put in the confirmation or
 * close the screen. Every cancel path finishes the activity. Confirmation-dialog answers go to
 * whichever SendContactConfirmationFragment holds the "form" tag.
 */
package coop.nisc.android.core.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import coop.nisc.android.core.R;
import coop.nisc.android.core.event.servicestatus.OutageContactSettingsCancelledEvent;
import coop.nisc.android.core.event.servicestatus.OutageContactSettingsCompletedEvent;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.contactus.ContactOption;
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation;
import coop.nisc.android.core.ui.dialog.ConfirmationDialogFragment;
import coop.nisc.android.core.ui.fragment.ContactUsServiceLocationSelectionFragment;
import coop.nisc.android.core.ui.fragment.CustomFormFragment;
import coop.nisc.android.core.ui.fragment.OutageContactSettingsFragment;
import coop.nisc.android.core.ui.fragment.SendContactConfirmationFragment;

import java.util.Collections;
import java.util.List;

/**
 * Chooses the service location for a contact option (from GeneralInquiryActivity's extras), then
 * shows the option's form for it: the custom form, or the confirmation and submit screen, which an
 * outage report reaches through the outage contact settings when GeneralInquiryActivity asks for them.
 */
public class SelectAccountForContactUsActivity extends BaseSinglePaneActivity implements
        ContactUsServiceLocationSelectionFragment.AccountListContext, SendContactConfirmationFragment.SubmissionCanceledListener,
        CustomFormFragment.SubmissionCanceledListener, ConfirmationDialogFragment.ConfirmationDialogListener {

    /**
     * Read from the intent on each call, so every caller gets the option the activity was started
     * with.
     */
    private ContactOption option() {
        return getIntent().getParcelableExtra("coop.nisc.android.core.ContactOption");
    }

    @Override
    protected Fragment onCreatePane() {
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("coop.nisc.android.core.Title"));
        // No title resource goes to the base class; the title comes from the intent's Title extra
        // instead.
        return ContactUsServiceLocationSelectionFragment.create(option(),
                intent.getParcelableArrayListExtra("coop.nisc.android.core.AccountList"),
                intent.getParcelableArrayListExtra("coop.nisc.android.core.serviceOrderTypeVerifiers"));
    }

    @Override
    public List<String> getServiceTypesToDisplay() {
        // Only an "oms" option limits the chooser: it uses the co-op's usage services, or electric
        // alone when no co-op settings are loaded. Every other type returns an empty list.
        if ("oms".equals(option().getType())) {
            return getCoopSettings() != null ? getCoopSettings().getServicesToDisplayForUsage()
                    : Collections.singletonList(Account.Companion.getSERVICE_TYPE_ELECTRIC());
        }
        return Collections.emptyList();
    }

    @Override
    public void serviceLocationSelected(Account account, ServiceLocation loc, boolean wasAutomaticallySelected) {
        Fragment form;
        String tag = "form";
        // Order matters. A custom form wins even when outage contact settings are asked for.
        // Otherwise the intent flag chooses the outage settings, and the fallback is the
        // confirmation with no one-time callback (false and an empty number).
        if ("customFormType".equals(option().getType())) {
            form = CustomFormFragment.create(option(), account, loc, true);
        } else if (getIntent().getBooleanExtra("coop.nisc.android.core.showOutageContactSettings", false)) {
            // The stored "email" preference fills the settings, or an empty string when none is
            // stored.
            form = OutageContactSettingsFragment.Companion.newInstance(inject(SharedPreferences.class).getString("email", ""),
                    account, loc, getIntent().getParcelableArrayListExtra("coop.nisc.android.core.contacts"));
            // This tag is not "form", so confirmationFragment returns null while the outage
            // settings are showing.
            tag = OutageContactSettingsFragment.Companion.getTAG();
        } else {
            form = SendContactConfirmationFragment.Companion.newInstance(option(), account, loc, false, "", true);
        }
        // replace removes the chooser. Nothing is added to the back stack, so Back leaves the
        // activity rather than returning to the chooser.
        getSupportFragmentManager().beginTransaction().replace(R.id.root_container, form, tag).commit();
    }

    /** The outage contact settings are done: the confirmation carries the choices made there. */
    @Subscribe
    public void onOutageContactSettingsCompletedEvent(OutageContactSettingsCompletedEvent event) {
        // The event supplies the account, location, callback choice and number, which replace the
        // false and empty defaults used on the direct path.
        Fragment form = SendContactConfirmationFragment.Companion.newInstance(option(), event.getAccount(), event.getLocation(),
                event.getStoreOneTimeCallback(), event.getOneTimeCallBackNumber(), true);
        // Taking the "form" tag lets later dialog answers reach this confirmation.
        getSupportFragmentManager().beginTransaction().replace(R.id.root_container, form, "form").commit();
    }

    /** Back to the option list. */
    @Subscribe
    public void onOutageContactSettingsCancelledEvent(OutageContactSettingsCancelledEvent event) {
        finish();
    }

    @Override
    public void accountListDialogCanceled() {
        finish();
    }

    @Override
    public void onSubmissionCanceled() {
        finish();
    }

    // The enable-location dialog answers the activity; the confirmation screen that showed it acts on them.
    private SendContactConfirmationFragment confirmationFragment() {
        // Returns null while "form" holds a CustomFormFragment, or while no fragment has that tag
        // yet.
        Fragment form = getSupportFragmentManager().findFragmentByTag("form");
        return form instanceof SendContactConfirmationFragment ? (SendContactConfirmationFragment) form : null;
    }

    @Override
    public void confirmDialogYesClicked(String tag) {
        // The tag is not checked. Any dialog answer goes to the current confirmation, and it is
        // dropped when none is shown.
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
}
