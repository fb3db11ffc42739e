/*
 * Tests the welcome screen's sign-in from start to finish: checking the first provider, typing
 * credentials, pressing sign in and reading the status line once it no longer shows the signing-in
 * text. It covers stored credentials reused on a launcher start, the messages for empty fields,
 * wrong passwords, lockout and disabled users, the two-factor code step and the forced password
 * change. It also checks that Settings shows the identity row after a sign-in. The launch helper
 * waits until the provider list holds its two entries before a test touches it.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WelcomeActivityTest extends AppTest {

    /**
     * The provider list is filled asynchronously, so this blocks until its adapter exists with two
     * rows; signIn checks row 0 and depends on that.
     */
    private WelcomeActivity launch() throws InterruptedException {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.provider_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return activity;
    }

    private String signIn(WelcomeActivity activity, String user, String password) throws InterruptedException {
        ListView list = activity.findViewById(R.id.provider_list);
        // Every sign-in here goes through the first provider.
        list.setItemChecked(0, true);
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in).performClick();
        TextView status = activity.findViewById(R.id.status);
        // Returns whatever text replaces the signing-in message, whether a success line or an
        // error.
        waitUntil(() -> !status.getText().toString().equals(activity.getString(R.string.signing_in)));
        return status.getText().toString();
    }

    @Test
    public void signsInAndSignsInAgainWithStoredCredentials() throws Exception {
        WelcomeActivity welcome = launch();
        // The username is typed in mixed case but reported in lower case, so it is expected to be
        // lower-cased before it is sent or shown.
        String status = signIn(welcome, "Member@Example.com", PASSWORD);
        assertEquals("Signed in as member@example.com at Example Electric Cooperative.", status);
        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        PreferenceManager preferences = inject(PreferenceManager.class);
        String stored = preferences.getProviderPreferences().getString("password", null);
        // The stored password must not equal the typed one, so the preference holds it in some
        // other form.
        assertNotEquals(PASSWORD, stored);

        // the launcher start signs in with the stored credentials
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        // This screen was built from the launcher intent, so it is expected to sign in by itself
        // from the stored credentials.
        TextView text = again.findViewById(R.id.status);
        waitUntil(() -> text.getText().toString().startsWith("Signed in as member@example.com"));

        // other starts (Settings' add a provider) wait, and a typed sign-in sends what was typed
        WelcomeActivity added = launch();
        // A start that is not from the launcher leaves the status empty: no automatic sign-in
        // takes place.
        assertEquals("", ((TextView) added.findViewById(R.id.status)).getText().toString());
        assertEquals(added.getString(R.string.login_invalid_password), signIn(added, "prepaid@example.com", "wrong"));
        // After a failed attempt the same screen can retry and succeed.
        assertEquals("Signed in as prepaid@example.com at Example Electric Cooperative.", signIn(added, "prepaid@example.com", PASSWORD));
    }

    @Test
    public void refusesEmptyFieldsAndWrongPassword() throws Exception {
        WelcomeActivity activity = launch();
        // An empty password is refused before any request, with this literal message.
        assertEquals("Cannot login without a username and password", signIn(activity, MEMBER, ""));
        // the co-op's lockout limit (3) holds from a device's first sign-in
        assertEquals(activity.getString(R.string.login_invalid_password), signIn(activity, "oak@example.com", "wrong"));
        assertEquals(activity.getString(R.string.login_invalid_password), signIn(activity, "oak@example.com", "wrong"));
        // The third failure in a row yields the lockout message instead of the invalid-password
        // one.
        assertEquals(activity.getString(R.string.login_locked_out), signIn(activity, "oak@example.com", "wrong"));
        assertEquals(activity.getString(R.string.login_disabled), signIn(activity, "disabled@example.com", PASSWORD));
        // the status line, where the errors show, is scrolled to on the default screen
        TextView status = activity.findViewById(R.id.status);
        // Asks the scrolling container to bring the status line on screen, then waits until it
        // reports a visible rectangle.
        status.requestRectangleOnScreen(new Rect(0, 0, status.getWidth(), status.getHeight()), true);
        waitUntil(() -> status.getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void asksForTheTwoFactorCode() throws Exception {
        WelcomeActivity activity = launch();
        // The first attempt stops at the code prompt and must reveal the code field.
        assertEquals("Enter the verification code we sent you.", signIn(activity, "twofactor@example.com", PASSWORD));
        EditText code = activity.findViewById(R.id.two_factor_code);
        assertEquals(View.VISIBLE, code.getVisibility());
        code.setText("123456");
        // The same credentials sent again, now with the code filled in, complete the sign-in.
        assertTrue(signIn(activity, "twofactor@example.com", PASSWORD).startsWith("Signed in as twofactor@example.com"));

        // the launcher start's stored sign-in asks for a code too: the code alone finishes it
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        TextView status = again.findViewById(R.id.status);
        waitUntil(() -> status.getText().toString().equals("Enter the verification code we sent you."));
        ((EditText) again.findViewById(R.id.two_factor_code)).setText("123456");
        // Only the code is typed here; the stored sign-in supplies the username and password.
        again.findViewById(R.id.sign_in).performClick();
        waitUntil(() -> status.getText().toString().startsWith("Signed in as twofactor@example.com"));
    }

    @Test
    public void aPasswordChangeAnswerLeadsToTheChange() throws Exception {
        WelcomeActivity activity = launch();
        // The answer starts ChangePasswordWhileLoggedOutActivity, whose intent is taken from the
        // welcome screen to build it.
        assertEquals("You must change your password.", signIn(activity, "expired@example.com", PASSWORD));
        ChangePasswordWhileLoggedOutActivity change = Robolectric.buildActivity(ChangePasswordWhileLoggedOutActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.new_password)).setText("Better123");
        ((EditText) change.findViewById(R.id.confirm_password)).setText("Better123");
        change.findViewById(R.id.change_password).performClick();
        // Success is detected by a fragment tagged "passwordChanged" appearing.
        waitUntil(() -> change.getSupportFragmentManager().findFragmentByTag("passwordChanged") != null);
    }

    @Test
    public void keepsWhereTheSignInIsChecked() throws Exception {
        // Signs in, then opens a fresh Settings screen to check that the identity row is visible.
        signIn(launch(), "adpat", PASSWORD);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.identity).getVisibility());
    }
}
