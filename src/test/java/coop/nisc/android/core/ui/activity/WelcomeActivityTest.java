package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    private WelcomeActivity launch() throws InterruptedException {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.provider_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return activity;
    }

    private String signIn(WelcomeActivity activity, String user, String password) throws InterruptedException {
        ListView list = activity.findViewById(R.id.provider_list);
        list.setItemChecked(0, true);
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in).performClick();
        TextView status = activity.findViewById(R.id.status);
        waitUntil(() -> !status.getText().toString().equals(activity.getString(R.string.signing_in)));
        return status.getText().toString();
    }

    @Test
    public void signsInAndSignsInAgainWithStoredCredentials() throws Exception {
        WelcomeActivity welcome = launch();
        String status = signIn(welcome, "Member@Example.com", PASSWORD);
        assertEquals("Signed in as member@example.com at Example Electric Cooperative.", status);
        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        PreferenceManager preferences = inject(PreferenceManager.class);
        String stored = preferences.getProviderPreferences().getString("password", null);
        assertNotEquals(PASSWORD, stored);

        // a second start signs in with the stored credentials
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView text = again.findViewById(R.id.status);
        waitUntil(() -> text.getText().toString().startsWith("Signed in as member@example.com"));
    }

    @Test
    public void refusesEmptyFieldsAndWrongPassword() throws Exception {
        WelcomeActivity activity = launch();
        assertEquals("Cannot login without a username and password", signIn(activity, MEMBER, ""));
        assertEquals(activity.getString(R.string.login_invalid_password), signIn(activity, MEMBER, "wrong"));
        assertEquals(activity.getString(R.string.login_disabled), signIn(activity, "disabled@example.com", PASSWORD));
    }

    @Test
    public void asksForTheTwoFactorCode() throws Exception {
        WelcomeActivity activity = launch();
        assertEquals("Enter the verification code we sent you.", signIn(activity, "twofactor@example.com", PASSWORD));
        EditText code = activity.findViewById(R.id.two_factor_code);
        assertEquals(View.VISIBLE, code.getVisibility());
        code.setText("123456");
        assertTrue(signIn(activity, "twofactor@example.com", PASSWORD).startsWith("Signed in as twofactor@example.com"));
    }
}
