/*
 * Runs the password change that happens while the user is logged out, using a fragment built from
 * the registration submission. When the fragment reports success, a background task encrypts the
 * new password and stores it with the user's email in provider preferences. The same task then
 * reloads configuration and profile data and shows a success dialog. Dismissing that dialog logs
 * in with the saved reset response, or finishes the activity if there is none. A progress dialog
 * tagged CHANGE_PASSWORD spans the attempt and is removed on both the success and the failure
 * path.
 */
package coop.nisc.android.core.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import coop.nisc.android.core.R;
import coop.nisc.android.core.application.NiscMobileApplication;
import coop.nisc.android.core.concurrent.NiscAsyncTask;
import coop.nisc.android.core.concurrent.NoOpSubscriber;
import coop.nisc.android.core.log.impl.Logger;
import coop.nisc.android.core.model.modelcontroller.NetMeterModelController;
import coop.nisc.android.core.pojo.registration.RegistrationSubmission;
import coop.nisc.android.core.pojo.registration.UserPasswordResetResponse;
import coop.nisc.android.core.pojo.userprofile.UserProfileManager;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;
import coop.nisc.android.core.server.response.DataProviderException;
import coop.nisc.android.core.server.response.LoginResponse;
import coop.nisc.android.core.ui.fragment.ChangePasswordWhileLoggedOutFragment;
import coop.nisc.android.core.ui.fragment.MessageDialogFragment;
import coop.nisc.android.core.util.UtilAuth;
import coop.nisc.android.core.util.UtilCrypto;

import javax.inject.Inject;

import kotlin.Unit;

public class ChangePasswordWhileLoggedOutActivity extends BaseSinglePaneWithToolbarActivity
        implements ChangePasswordWhileLoggedOutFragment.RetrievePasswordListener,
            MessageDialogFragment.MessageDialogListener {

    /* Bundle constants */
    private static final String REGISTRATION_SUBMISSION = "registrationSubmission";
    private static final String PASSWORD_RESPONSE = "passwordResponse";

    /* Dialog tags */
    private static final String CHANGE_PASSWORD = "changePassword";
    private static final String PASSWORD_CHANGED = "passwordChanged";

    @Inject ConfigurationManager configurationManager;
    @Inject UserProfileManager userProfileManager;

    @Inject NetMeterModelController netMeterModelController;

    RegistrationSubmission registrationSubmission;
    UserPasswordResetResponse response = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // On first launch only the submission comes from the intent. On recreation both the
        // submission and any reset response saved through saveResponse come back from the bundle.
        if (savedInstanceState == null) {
            registrationSubmission = getIntent().getParcelableExtra("coop.nisc.android.core.RegistrationSubmission");
        } else {
            registrationSubmission = savedInstanceState.getParcelable(REGISTRATION_SUBMISSION);
            response = savedInstanceState.getParcelable(PASSWORD_RESPONSE);
        }

        // Ensure logged out state
        setLoggedIn(false);

        // The fields above are assigned before this call, so they are already set if the base
        // class builds the pane while it runs.
        super.onCreate(savedInstanceState);

        setTitle(R.string.password_title_change_password);
    }

    @Override
    protected Fragment onCreatePane() {
        // The submission passed here supplies the email that later keys the stored credentials and
        // the user profile.
        return ChangePasswordWhileLoggedOutFragment.newInstance(registrationSubmission);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(REGISTRATION_SUBMISSION, registrationSubmission);
        // The response is saved even when null, so that a dismissal of the success dialog after
        // recreation still chooses correctly between login and finish.
        outState.putParcelable(PASSWORD_RESPONSE, response);
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes the activity; the toolbar home button is routed here too.
        finish();
    }

    @Override
    public void changePWStarted() {
        showChangingPasswordDialog();
    }

    @Override
    public void changePWSuccessful(@NonNull String newPassword) {
        try {
            // This call only builds and starts the background task. Failures inside the task
            // return through handleError to changePWFailed, so this catch covers only exceptions
            // raised while creating or starting it, which end in a logout.
            storeCredentialsAndLogin(newPassword);
        } catch (Exception e) {
            activityHelper.logout(ChangePasswordWhileLoggedOutActivity.this, false);
        }
    }

    @Override
    public void saveResponse(UserPasswordResetResponse response) {
        this.response = response;
    }

    @Override
    public void changePWFailed(Exception exception, Boolean requiresTwoFactor) {

        // The progress dialog is removed first so that the error dialog replaces it rather than
        // stacking on top of it.
        removeProgress(CHANGE_PASSWORD);
        String message;

        // A DataProviderException with requiresTwoFactor set gives the two-factor message.
        // Otherwise result code 48 gives the validation message and any other code gives the
        // generic recovery error. Exceptions of any other type always give the generic error. For
        // example, code 48 with requiresTwoFactor false shows the validation message.
        if (exception instanceof DataProviderException) {
            if (requiresTwoFactor) {
                message = getString(R.string.password_dialog_msg_change_password_validation_error_two_factor);
            } else {
                final DataProviderException dpe = (DataProviderException) exception;
                if (dpe.getResultCode() != 48) {
                    message = getString(R.string.password_dialog_msg_recover_password_error);
                } else {
                    message = getString(R.string.password_dialog_msg_change_password_validation_error);
                }
            }
        }

        else {
            message = getString(R.string.password_dialog_msg_recover_password_error);
        }

        showMessageDialog(
                getString(R.string.generic_dialog_title_error),
                message,
                false,
                GENERIC_ERROR_TAG);
    }

    private void storeCredentialsAndLogin(@NonNull final String newPassword) throws Exception {

        // Progress and the background work go through NiscAsyncTask, whose handleError passes
        // false for two-factor, so background failures never show the two-factor message.
        final NiscAsyncTask<Void, Void, Unit> task = new NiscAsyncTask<Void, Void, Unit>(this, true) {
            @Override
            protected void handleError(Context context, Exception exception) {
                changePWFailed(exception, false);
            }

            @Override
            protected void doBeforeOnUiThread(Context context) {
            }

            @Override
            protected Unit doCheckedInBackgroundThread(Context context, Void... params) throws Exception {

                SharedPreferences sharedPreferences = preferenceManager.getProviderPreferences();

                // An existing stored salt is reused and a new one is generated only when none
                // exists. The salt written below is therefore always the one used for this
                // encryption.
                String salt = sharedPreferences.getString("passwordSalt", null);
                if (salt == null) {
                    salt = UtilCrypto.getSalt();
                }

                String user = registrationSubmission.getEmail();
                // The encryption key is derived from the user's email and the current domain, so
                // decrypting later needs the same pair together with the stored salt.
                String keyPassword = UtilAuth.generateKeyPassword(user, serviceProviderContext.getCurrentDomain());
                String encPassword = UtilCrypto.secureEncrypt(newPassword, keyPassword, salt);
                // If encryption returns null, no credentials are written, but the global flag,
                // configuration reload and profile load below still run.
                if (encPassword != null) {
                    sharedPreferences.edit()
                            .putString("password", encPassword)
                            .putString("passwordSalt", salt)
                            .putString("email", user)
                            .putString("user", user)
                            .apply();
                }

                // Clears the globally logged-out flag so other code reading global preferences
                // treats the user as logged in again.
                preferenceManager.getGlobalPreferences().edit()
                        .putBoolean("globallyLoggedOut", false)
                        .apply();
                NiscMobileApplication.shouldRefreshConfig = true;

                /* Reload coop configuration now that the user is logged in */
                configurationManager.clearCoopConfiguration();
                configurationManager.initCoopConfiguration(true);
                configurationManager.initUserPermissions();

                // The email doubles as the user identifier for the profile, as it does for the
                // stored "user" key.
                userProfileManager.initUserProfile(user);

                configurationManager.initCoopDetail();

                configurationManager.clearContactTrackingOptions();

                NetMeterModelController.Parameters netMeterParameters = new NetMeterModelController.Parameters(user);
                // Subscribing with a no-op subscriber starts the net meter fetch and discards what
                // it emits.
                netMeterModelController.getFlowable(netMeterParameters)
                        .subscribeWith(new NoOpSubscriber<>());

                // Only the side effects matter, so the Unit result is null.
                return null;
            }

            @Override
            protected void doAfterOnUiThread(Context context, Unit unit) {
                // On success the progress dialog is swapped for the success dialog tagged
                // PASSWORD_CHANGED, whose dismissal is handled in messageDialogDismissed.
                removeProgress(CHANGE_PASSWORD);
                showPasswordChangedDialog();
            }
        };
        task.execute((Void)null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked here; RESULT_OK from any request finishes with
        // RESULT_OK, and everything else goes to the base class.
        switch (resultCode) {
            case RESULT_OK: {
                // user has changed password. Finish.
                Logger.d(ChangePasswordWhileLoggedOutActivity.class, "Changed Password. Finishing.");
                setResult(RESULT_OK);
                finish();
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showChangingPasswordDialog() {
        showProgressDialog(null, getString(R.string.password_dialog_changing_password), false, false, CHANGE_PASSWORD);
    }

    void showPasswordChangedDialog() {
        showMessageDialog(
                getString(R.string.generic_dialog_title_success),
                getString(R.string.password_dialog_msg_password_changed),
                false,
                PASSWORD_CHANGED);
    }

    @Override
    public void messageDialogDismissed(String tag) {
        // Only the success dialog acts on dismissal; the error dialog's tag falls through with no
        // effect. A stored reset response is wrapped in a "SUCCESS" LoginResponse with its user
        // details and passed to the login flow.
        if (tag.equals(PASSWORD_CHANGED)) {
            if (response != null) {
                LoginResponse lr = new LoginResponse("SUCCESS", response.getUserDetails());
                activityHelper.login(lr);
            } else {
                finish();
            }
        }
    }
}
