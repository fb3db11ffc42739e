/*
 * Tests the screen for setting a new password after account recovery, reached by submitting the
 * recovery form and replaying the intent that form starts. change fills both password fields,
 * submits, and returns the generic error dialog's message after dismissing it, so the next attempt
 * can show a fresh dialog. One test covers validation, a successful change and a sign-in with the
 * new password; the other covers the second-factor prompt and the reuse of a completed reset.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import coop.nisc.android.core.R;
import coop.nisc.android.core.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class ChangePasswordWhileLoggedOutActivityTest extends RecoveryScreens {

    /** Opens a reset on the recovery screen's password tab and returns the screen it leads to. */
    private ChangePasswordWhileLoggedOutActivity reset(String account, String name, String email) throws Exception {
        // The provider is chosen before the recovery screen is built.
        chooseProvider("coop1");
        AccountRecoveryActivity recovery = Robolectric.buildActivity(AccountRecoveryActivity.class).setup().get();
        // The email is passed twice, filling both the email field and its confirmation on the
        // first page.
        submit(page(recovery, "fragment", 0), account, name, email, email);
        // The recovery screen starts the next activity asynchronously, so the test waits for it
        // before taking it.
        waitUntil(() -> Shadows.shadowOf(recovery).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ChangePasswordWhileLoggedOutActivity.class,
                Shadows.shadowOf(recovery).getNextStartedActivity()).setup().get();
    }

    private String change(ChangePasswordWhileLoggedOutActivity activity, String password, String confirm) throws Exception {
        ((EditText) activity.findViewById(R.id.new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.confirm_password)).setText(confirm);
        activity.findViewById(R.id.change_password).performClick();
        String message = message(activity, BaseActivity.GENERIC_ERROR_TAG);
        // dismissNow removes the dialog at once; otherwise the next call could find the old dialog
        // and read its stale message.
        dialog(activity, BaseActivity.GENERIC_ERROR_TAG).dismissNow();
        return message;
    }

    @Test
    public void changesThePasswordAndSignsIn() throws Exception {
        ChangePasswordWhileLoggedOutActivity activity = reset("1001", "pat member", MEMBER);
        EditText confirm = activity.findViewById(R.id.confirm_password);
        ((EditText) activity.findViewById(R.id.new_password)).setText("Better123");
        confirm.setText("Better124");
        activity.findViewById(R.id.change_password).performClick();
        // A mismatch is reported inline as an error on the confirm field, not as a dialog.
        assertEquals(activity.getString(R.string.password_error_mismatch), confirm.getError().toString());

        // Both fields match here, so this failure comes from the password rules and is reported
        // through the generic dialog.
        assertEquals(activity.getString(R.string.password_dialog_msg_change_password_validation_error), change(activity, "short", "short"));
        ((EditText) activity.findViewById(R.id.new_password)).setText("Better123");
        confirm.setText("Better123");
        activity.findViewById(R.id.change_password).performClick();
        dialog(activity, "passwordChanged").dismissNow();
        // After the success dialog is dismissed the screen stays open.
        assertFalse(activity.isFinishing());
        String stored = inject(PreferenceManager.class).getProviderPreferences().getString("password", null);
        // The stored preference must not be the new password as typed; the test checks only that
        // they differ.
        assertNotEquals("Better123", stored);
        // Signing in with the new password shows that the change took effect.
        assertEquals("SUCCESS", signIn(MEMBER, "Better123").getStatus());
    }

    @Test
    public void asksForTheTwoFactorCodeAndRefusesAUsedReset() throws Exception {
        ChangePasswordWhileLoggedOutActivity activity = reset("1003", "Sam Secure", "twofactor@example.com");
        // For this account a valid password alone yields the two-factor message and reveals the
        // code field.
        assertEquals(activity.getString(R.string.password_dialog_msg_change_password_validation_error_two_factor),
                change(activity, "Better123", "Better123"));
        EditText code = activity.findViewById(R.id.two_factor_code);
        assertEquals(View.VISIBLE, code.getVisibility());
        code.setText("123456");
        activity.findViewById(R.id.change_password).performClick();
        // Looks up the success dialog to confirm that the change with the code went through; it is
        // left open.
        dialog(activity, "passwordChanged");
        // Submitting again on the same reset is refused with the recovery error.
        assertEquals(activity.getString(R.string.password_dialog_msg_recover_password_error), change(activity, "Better123", "Better123"));
        // Back press finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
