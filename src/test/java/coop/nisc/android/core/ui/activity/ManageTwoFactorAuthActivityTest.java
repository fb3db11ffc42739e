/*
 * Robolectric tests for the two-factor settings screen, with one ViewPager2 page each for email,
 * text message and authenticator app. page() switches pages and returns the page fragment's view
 * from the child manager of the "fragment" host, by its "f"+position tag. saved() waits for either
 * the success dialog or the error dialog, takes its message and dismisses it, so each later save
 * is judged by its own dialog. The activity field is replaced once a saved contact has closed the
 * screen.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import coop.nisc.android.core.R;
import coop.nisc.android.core.ui.widget.FloatingEditText;
import coop.nisc.android.stub.StandInServer;

import org.junit.Test;

public class ManageTwoFactorAuthActivityTest extends SettingsScreens {
    private ManageTwoFactorAuthActivity activity;

    /**
     * Switches without smooth scrolling, then waits, since the page fragment is added only after
     * the switch.
     */
    private View page(int position) throws InterruptedException {
        ((ViewPager2) activity.findViewById(R.id.view_pager)).setCurrentItem(position, false);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment").getChildFragmentManager().findFragmentByTag("f" + position) != null);
        return activity.getSupportFragmentManager().findFragmentByTag("fragment").getChildFragmentManager().findFragmentByTag("f" + position).requireView();
    }

    private static void type(View page, int id, String text) {
        ((FloatingEditText) page.findViewById(id)).setText(text);
    }

    /**
     * Takes the success dialog when present, otherwise the error dialog; either way the message
     * comes from the dialog's arguments.
     */
    private String saved() throws InterruptedException {
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("twoFactorSaved") != null
                || activity.getSupportFragmentManager().findFragmentByTag(BaseActivity.ERROR_TAG) != null);
        DialogFragment shown = dialog(activity, "twoFactorSaved");
        if (shown == null) {
            shown = dialog(activity, BaseActivity.ERROR_TAG);
        }
        String message = shown.requireArguments().getString("message");
        // dismissNow removes the dialog synchronously, so the next wait cannot find the old one.
        shown.dismissNow();
        return message;
    }

    @Test
    public void savesEachKindOfContact() throws Exception {
        signInWithAccounts();
        activity = launch(ManageTwoFactorAuthActivity.class, new Intent(context, ManageTwoFactorAuthActivity.class));
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("Text message", tabs.getTabAt(1).getText().toString());

        View email = page(0);
        type(email, R.id.email, "pat@example.com");
        type(email, R.id.confirm_email, "pat@example.org");
        // When the confirmation differs from the email, the error shows and the continue button
        // stays disabled.
        assertEquals(View.VISIBLE, email.findViewById(R.id.email_error).getVisibility());
        assertFalse(email.findViewById(R.id.email_continue_button).isEnabled());
        // The confirmation differs from the email only in letter case and is accepted; the saved
        // message repeats the confirmation as typed.
        type(email, R.id.confirm_email, "PAT@example.com");
        email.findViewById(R.id.email_continue_button).performClick();
        assertEquals("Codes will be sent to PAT@example.com.", saved());

        View sms = page(1);
        type(sms, R.id.phone, "555123");
        // Six digits leave continue disabled, while the ten digits below enable it.
        assertFalse(sms.findViewById(R.id.text_continue_button).isEnabled());
        type(sms, R.id.phone, "5551234567");
        sms.findViewById(R.id.text_continue_button).performClick();
        assertEquals("Codes will be sent to 5551234567.", saved());

        // a saved contact closes the screen: the authenticator app is set up from a new one
        activity = launch(ManageTwoFactorAuthActivity.class, new Intent(context, ManageTwoFactorAuthActivity.class));
        View otp = page(2);
        TextView key = otp.findViewById(R.id.one_time_pass_key);
        // Waits for the full 16-character key before it is used.
        waitUntil(() -> key.getText().length() == 16);
        type(otp, R.id.one_time_pass_verification, "x");
        otp.findViewById(R.id.otp_save_button).performClick();
        // A wrong code comes back through the error dialog, and the screen stays open for another
        // try.
        assertEquals("The verification code is not correct.", saved());
        // The correct code is computed from the displayed key at the current time.
        type(otp, R.id.one_time_pass_verification, StandInServer.totp(key.getText().toString(), System.currentTimeMillis()));
        otp.findViewById(R.id.otp_save_button).performClick();
        assertEquals("Your authenticator app now gives your codes.", saved());
    }
}
