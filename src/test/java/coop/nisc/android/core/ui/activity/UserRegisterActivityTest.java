/*
 * Exercises registration reached from the welcome screen, and adding an account for a member who
 * is already signed in. Both tests reach the first page of the registration fragment through the
 * RecoveryScreens helpers and fill it with submit. A new registration passes through a password
 * dialog and then a two-factor dialog before the activity finishes with RESULT_OK.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import coop.nisc.android.core.R;
import coop.nisc.android.core.server.provider.AccountProvider;
import coop.nisc.android.core.util.FragmentTags;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class UserRegisterActivityTest extends RecoveryScreens {
    /**
     * Tag under which the page helper finds the registration fragment.
     */
    private static final String FRAGMENT = FragmentTags.Companion.getUSER_REGISTER_FRAGMENT();

    @Test
    public void registersANewUserWithTheTwoFactorCode() throws Exception {
        signIn(MEMBER, PASSWORD); // a stored sign-in: the registration still signs in with the chosen password
        UserRegisterActivity activity = Robolectric.buildActivity(UserRegisterActivity.class,
                openFromWelcome(0, R.id.register)).setup().get();
        View page = page(activity, FRAGMENT, 0);
        // The email and its confirmation differ, so the form must stay and the confirm field must
        // show the mismatch error.
        submit(page, "1002", "Pat Member", "new@example.com", "old@example.com");
        assertEquals(activity.getString(R.string.recovery_error_email_mismatch), field(page, R.id.registration_confirm_email).getError());

        // The confirmation now differs only in letter case, and this is expected to pass, opening
        // the password dialog.
        submit(page, "1002", "Pat Member", "new@example.com", "NEW@example.com");
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Choose a password to sign in as new@example.com.",
                ((TextView) password.findViewById(R.id.registration_password_text)).getText().toString());
        ((EditText) password.findViewById(R.id.registration_password)).setText("Fresh2024");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The two-factor dialog is a DialogFragment found by tag; requireDialog gives its
        // AlertDialog so the field and the button can be used.
        AlertDialog code = (AlertDialog) dialog(activity, FragmentTags.Companion.getTWO_FACTOR_DIALOG()).requireDialog();
        ((EditText) code.findViewById(R.id.registration_two_factor)).setText("246810");
        code.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The submission completes asynchronously, so the test polls until the activity finishes.
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void addsAnAccountForTheSignedInMember() throws Exception {
        signIn(MEMBER, PASSWORD);
        Intent intent = new Intent(context, UserRegisterActivity.class).putExtra("coop.nisc.android.core.Title", "Add account")
                .putExtra("coop.nisc.android.core.isAuthenticated", true).putExtra("isLoggedIn", true);
        UserRegisterActivity activity = Robolectric.buildActivity(UserRegisterActivity.class, intent).setup().get();
        assertEquals("Add account", activity.getTitle().toString());
        submit(page(activity, FRAGMENT, 0), "1003", "Sam Secure", MEMBER, MEMBER);
        waitUntil(activity::isFinishing);
        // The member's account list is expected to hold three entries afterwards, counting the one
        // just added.
        assertEquals(3, inject(AccountProvider.class).getAccountsByEmail(MEMBER).size());
    }
}
