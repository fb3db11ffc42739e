package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import coop.nisc.android.core.R;
import coop.nisc.android.core.application.NiscMobileApplication;
import coop.nisc.android.core.preference.PreferenceManager;

import org.junit.Test;

public class SecuritySettingsActivityTest extends SettingsScreens {

    @Test
    public void opensTheCredentialScreensAndSavesTheSwitches() throws Exception {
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
        assertTrue(global.getBoolean("auto_logout", false));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitUntil(NiscMobileApplication::shouldLogout);

        // biometric sign-in is stored only once the member agrees
        assertTrue(shown(activity, R.id.fingerprint_container));
        tap(activity, R.id.fingerprint_login_switch);
        assertFalse(global.getBoolean("biometric_login", false));
        yes(dialog(activity, "biometrics").getDialog());
        assertTrue(global.getBoolean("biometric_login", false));
        tap(activity, R.id.fingerprint_login_switch);
        assertFalse(global.getBoolean("biometric_login", true));
    }
}
