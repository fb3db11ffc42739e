/*
 * Drives AccountRecoveryActivity with Robolectric and the RecoveryScreens helpers. The first test
 * opens it from the welcome screen and checks the provider and version text on the first page. An
 * empty submit must flag the account number field, a lookup of account 2001 on the e-mail tab must
 * report the registered address, and returning to the first page must clear the error. The second
 * test shows the screen cannot be opened before a provider is chosen, and that a failed
 * coop-detail request ends in the configuration error message.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import coop.nisc.android.core.R;
import coop.nisc.android.core.ui.fragment.BaseFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountRecoveryActivityTest extends RecoveryScreens {

    @Test
    public void findsTheEmailOfAnAccountAndClearsErrorsOnPageChange() throws Exception {
        AccountRecoveryActivity activity = Robolectric.buildActivity(AccountRecoveryActivity.class,
                openFromWelcome(1, R.id.forgot)).setup().get();
        View password = page(activity, "fragment", 0);
        assertEquals("Provider: Small River Cooperative", ((TextView) password.findViewById(R.id.provider_text)).getText().toString());
        // The version matches the VERSION_NAME pinned in BuildConstantsTest.
        assertEquals("Version: 3.17.10684", ((TextView) password.findViewById(R.id.version_text)).getText().toString());
        assertEquals(View.GONE, field(password, R.id.registration_name).getVisibility());
        assertEquals("E-mail", ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).getText().toString());

        submit(password, "", "", "", "");
        assertTrue(field(password, R.id.registration_account_number).isErrorEnabled());
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        // Passing false switches pages without a smooth scroll, so the next page can be looked up
        // at once.
        pager.setCurrentItem(1, false);
        View email = page(activity, "fragment", 1);
        assertEquals(View.GONE, field(email, R.id.registration_email).getVisibility());
        // The first value fills the account number, the same field the empty submit flagged.
        submit(email, "2001", "", "", "");
        assertEquals("Account 2001 is registered to river@example.com.", message(activity, BaseFragment.GENERIC_MESSAGE_TAG));
        pager.setCurrentItem(0, false);
        assertFalse(field(page(activity, "fragment", 0), R.id.registration_account_number).isErrorEnabled());
    }

    @Test
    public void needsAChosenProviderAndTellsWhenTheCoopDetailFails() throws Exception {
        // Before any provider is chosen, the welcome screen yields no intent for the register
        // entry.
        assertEquals(null, openFromWelcome(-1, R.id.register));
        chooseProvider("coop1");
        // The server is stopped after the provider is chosen, so the coop detail request made by
        // the activity fails.
        server.stop();
        AccountRecoveryActivity activity = Robolectric.buildActivity(AccountRecoveryActivity.class).setup().get();
        assertEquals(activity.getString(R.string.generic_toast_msg_config_error), message(activity, BaseFragment.GENERIC_MESSAGE_TAG));
        // The first page is still reachable after the error message is shown.
        page(activity, "fragment", 0);
    }
}
