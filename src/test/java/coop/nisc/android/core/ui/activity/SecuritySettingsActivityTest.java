/*
 * Tests the security settings screen and the screens it opens: password, e-mail and hint answers.
 * Each row's tap should open its screen, and the auto sign-out and biometric switches should write
 * global preferences. The change screens are each driven past their validation errors to a success
 * dialog. Each change is then checked against stored data: a fresh sign-in, saved preferences, or
 * the screen relaunched.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import coop.nisc.android.core.R;
import coop.nisc.android.core.application.NiscMobileApplication;
import coop.nisc.android.core.pojo.two_factor_auth.AuthenticationRequest;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.provider.AccountProvider;

import org.junit.Test;

public class SecuritySettingsActivityTest extends SettingsScreens {

    @Test
    public void opensTheCredentialScreensAndSavesTheSwitches() throws Exception {
        // Reporting a fingerprint sensor makes the biometric row appear.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        signInWithAccounts();
        SecuritySettingsActivity activity = launch(SecuritySettingsActivity.class, new Intent(context, SecuritySettingsActivity.class));
        assertOpens(HintQuestionsActivity.class, tap(activity, R.id.hint_question));
        Intent password = tap(activity, R.id.change_password);
        assertOpens(ChangePasswordWhileLoggedInActivity.class, password);
        assertEquals("Settings", launch(ChangePasswordWhileLoggedInActivity.class, password).getTitle().toString());
        assertOpens(ChangeEmailActivity.class, tap(activity, R.id.change_email));
        assertOpens(ManageTwoFactorAuthActivity.class, tap(activity, R.id.manage_two_factor_auth));

        SharedPreferences global = inject(PreferenceManager.class).getGlobalPreferences();
        tap(activity, R.id.auto_sign_out_switch);
        // The switch writes the auto_logout global preference at once.
        assertTrue(global.getBoolean("auto_logout", false));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // With auto sign-out on, a screen-off broadcast should make the application ask for a
        // sign-out.
        waitUntil(NiscMobileApplication::shouldLogout);

        // biometric sign-in is stored only once the member agrees
        assertTrue(shown(activity, R.id.fingerprint_container));
        tap(activity, R.id.fingerprint_login_switch);
        assertFalse(global.getBoolean("biometric_login", false));
        // Agreeing in the biometrics dialog is what stores the preference.
        yes(dialog(activity, "biometrics").getDialog());
        assertTrue(global.getBoolean("biometric_login", false));
        tap(activity, R.id.fingerprint_login_switch);
        // Turning the switch off writes false with no dialog; the default of true in the read
        // shows the key was written.
        assertFalse(global.getBoolean("biometric_login", true));
    }

    /**
     * Signs in directly through the account provider and returns the server's status text, without
     * touching the stored session.
     */
    private String signInStatus(String user, String password) throws Exception {
        return inject(AccountProvider.class).basicAuthLogin(new AuthenticationRequest(user, password, null)).getStatus();
    }

    @Test
    public void changesThePasswordUnderTheCoopsRules() throws Exception {
        signInWithAccounts();
        ChangePasswordWhileLoggedInActivity activity = fromRow(SecuritySettingsActivity.class, R.id.change_password, ChangePasswordWhileLoggedInActivity.class);
        type(activity, R.id.current_password, PASSWORD);
        type(activity, R.id.new_password, "short");
        type(activity, R.id.confirm_password, "short");
        tap(activity, R.id.change_password);
        // A five-letter password breaks the cooperative's rules and shows the generic error
        // dialog.
        assertEquals(activity.getString(R.string.password_dialog_msg_change_password_validation_error), message(activity, BaseActivity.GENERIC_ERROR_TAG));
        type(activity, R.id.new_password, "Better123");
        type(activity, R.id.confirm_password, "Better123");
        tap(activity, R.id.change_password);
        // Waits for the success dialog; its text is not checked.
        message(activity, "passwordChanged");
        assertEquals("SUCCESS", signInStatus(SETTINGS_USER, "Better123"));
        // The old password is rejected once the change is saved.
        assertEquals("INVALID_PASSWORD", signInStatus(SETTINGS_USER, PASSWORD));
    }

    @Test
    public void changesTheEmailAddress() throws Exception {
        signInWithAccounts();
        ChangeEmailActivity activity = fromRow(SecuritySettingsActivity.class, R.id.change_email, ChangeEmailActivity.class);
        type(activity, R.id.new_email, "pat@example.org");
        type(activity, R.id.confirm_email, "pat@example.net");
        tap(activity, R.id.change_email_button);
        assertEquals("The e-mail addresses do not match.", ((EditText) activity.findViewById(R.id.confirm_email)).getError().toString());
        // The confirmation is compared without regard to case, so "Pat@..." matches "pat@...".
        type(activity, R.id.confirm_email, "Pat@example.org");
        tap(activity, R.id.change_email_button);
        message(activity, "emailChanged");
        // The address is stored as typed in the first field.
        assertEquals("pat@example.org", inject(PreferenceManager.class).getProviderPreferences().getString("email", null));
        SettingsActivity settings = launch(SettingsActivity.class, new Intent(context, SettingsActivity.class));
        assertEquals("pat@example.org", ((TextView) settings.findViewById(R.id.email)).getText().toString());
        // The account list is still complete after the e-mail change.
        assertEquals(3, tap(settings, R.id.paperless_billing).getParcelableArrayListExtra("coop.nisc.android.core.AccountList").size());
        // Signing in with the new address works.
        assertEquals("SUCCESS", signInStatus("pat@example.org", PASSWORD));
    }

    @Test
    public void savesTheHintAnswersAndShowsThemAgain() throws Exception {
        signInWithAccounts();
        HintQuestionsActivity activity = fromRow(SecuritySettingsActivity.class, R.id.hint_question, HintQuestionsActivity.class);
        ViewGroup questions = activity.findViewById(R.id.hint_questions);
        waitUntil(() -> questions.getChildCount() == 2);
        assertEquals("Account number", ((TextView) questions.getChildAt(0).findViewById(R.id.field_label)).getText().toString());
        ((EditText) questions.getChildAt(0).findViewById(R.id.field_value)).setText("1001");
        tap(activity, R.id.save_button);
        // Saving with the second answer empty marks that field Required and saves nothing.
        assertEquals("Required", ((EditText) questions.getChildAt(1).findViewById(R.id.field_value)).getError().toString());
        ((EditText) questions.getChildAt(1).findViewById(R.id.field_value)).setText("Pat Member");
        tap(activity, R.id.save_button);
        message(activity, "hintAnswersSaved");
        ViewGroup again = launch(HintQuestionsActivity.class, new Intent(context, HintQuestionsActivity.class)).findViewById(R.id.hint_questions);
        waitUntil(() -> again.getChildCount() == 2);
        // A fresh screen reloads the saved answer into the second field.
        assertEquals("Pat Member", ((EditText) again.getChildAt(1).findViewById(R.id.field_value)).getText().toString());
    }
}
