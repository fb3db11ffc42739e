/*
 * Hosts a CustomFormFragment built from the intent's contact option, account, service location and
 * finish flag, and returns to ContactUsActivity when a message dialog is dismissed or the
 * submission is canceled.
 */
package coop.nisc.android.core.ui.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.contactus.ContactOption;
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation;
import coop.nisc.android.core.ui.fragment.CustomFormFragment;
import coop.nisc.android.core.ui.fragment.MessageDialogFragment;

public final class CustomFormActivity extends BaseSinglePaneActivity
        implements MessageDialogFragment.MessageDialogListener,
            CustomFormFragment.SubmissionCanceledListener {


    @Override
    protected Fragment onCreatePane() {
        Intent intent = getIntent();
        ContactOption option = intent.getParcelableExtra("coop.nisc.android.core.ContactOption");
        Account account = intent.getParcelableExtra("coop.nisc.android.core.Account");
        ServiceLocation location = intent.getParcelableExtra("coop.nisc.android.core.ServiceLocation");
        // The finish flag defaults to true when the extra is missing.
        boolean finishActivity = intent.getBooleanExtra("coop.nisc.android.core.finishActivity", true);

        return CustomFormFragment.create(option, account, location, finishActivity);
    }

    @Override
    public void messageDialogDismissed(String tag) {
        // Every dialog tag leads back to the contact screen.
        goToRootActivity();
    }

    @Override
    public void onSubmissionCanceled() {
        goToRootActivity();
    }

    private void goToRootActivity() {
        Intent intent = new Intent(this, ContactUsActivity.class);
        // With CLEAR_TOP, an existing ContactUsActivity in the task is brought forward and the
        // activities above it, this one included, are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
