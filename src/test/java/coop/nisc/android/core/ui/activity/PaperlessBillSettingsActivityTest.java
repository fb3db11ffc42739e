/*
 * Drives the paperless-bill screen against the test server. Single-account and set-all switches
 * each go through a confirmation dialog, and the test compares each account's printed-bill flag as
 * the server reports it, before and after each answer. It also checks that a change the server
 * never receives is shown reverted. It checks that the static sort-and-filter helper orders
 * accounts and drops repeats. Finally, it checks that destroying a second instance of the activity
 * does not hide the first one's loading view. The activity field is shared so that the dialog
 * lookup reaches the fragment of the running test.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import coop.nisc.android.core.R;
import coop.nisc.android.core.database.repository.AccountRepository;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.server.provider.AccountProvider;
import coop.nisc.android.core.ui.fragment.PaperBillSettingsFragment;
import coop.nisc.android.core.ui.widget.CustomSwitch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PaperlessBillSettingsActivityTest extends SettingsScreens {
    private PaperlessBillSettingsActivity activity;

    /**
     * Asks the server rather than the local repository for the user's accounts and lists their
     * printed-bill flags in the order returned, which the assertions read as 1001, 1002, 1003.
     */
    private List<Boolean> printedOnServer() throws Exception {
        List<Boolean> out = new ArrayList<>();
        for (Account account : inject(AccountProvider.class).getAccountsByEmail(SETTINGS_USER)) {
            out.add(account.getSummary().isPrintedBillOn());
        }
        return out;
    }

    /** Flips the switch and answers the dialog it opens. */
    private void flip(CustomSwitch toggle, int answer) throws InterruptedException {
        toggle.performClick();
        waitUntil(() -> dialogFragment() != null && dialogFragment().getDialog() != null);
        press(dialogFragment().getDialog(), answer);
        // Waiting until the dialog is gone means the next flip finds a newly opened dialog instead
        // of this one.
        waitUntil(() -> dialogFragment() == null);
    }

    /**
     * The confirmation dialog is a child of the settings fragment, so it is looked up in that
     * fragment's child manager, found by the settings fragment's own tag.
     */
    private DialogFragment dialogFragment() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PaperBillSettingsFragment.getFRAGMENT_TAG())
                .getChildFragmentManager().findFragmentByTag("paperlessBillSettingsDialogFragment");
    }

    @Test
    public void changesOneAccountThenAll() throws Exception {
        signInWithAccounts();
        ArrayList<Account> accounts = inject(AccountRepository.class).getAccounts(null);
        activity = launch(PaperlessBillSettingsActivity.class, new Intent(context, PaperlessBillSettingsActivity.class)
                .putParcelableArrayListExtra("coop.nisc.android.core.AccountList", accounts));
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(4, list.getAdapter().getCount()); // the set-all header and three accounts
        CustomSwitch all = activity.findViewById(R.id.paperless_bill_settings_set_all_accounts_switch);
        assertFalse(all.isChecked());

        // Adapter position 0 is the set-all header, so position 1 is the first account, 1001.
        CustomSwitch first = list.getAdapter().getView(1, null, list).findViewById(R.id.paperless_account_switch);
        flip(first, DialogInterface.BUTTON_NEGATIVE); // left unchanged
        assertEquals(List.of(true, false, true), printedOnServer());
        // A new row view is taken from the adapter so the switch reflects the state left by the
        // declined dialog.
        first = list.getAdapter().getView(1, null, list).findViewById(R.id.paperless_account_switch);
        flip(first, DialogInterface.BUTTON_POSITIVE); // account 1001 goes paperless
        waitUntil(() -> dialog(activity, "succeededDialog") != null);
        assertEquals(List.of(false, false, true), printedOnServer());
        // The accepted change also reaches the local repository, not only the server.
        assertFalse(inject(AccountRepository.class).getAccounts(null).get(0).getSummary().isPrintedBillOn());

        flip(all, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> { // the switch flips at once; the server gets the choice in the background
            try {
                return printedOnServer().equals(List.of(false, false, false));
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(all.isChecked());
        // Item 3 is the last account, 1003, the one that still had printed bills before set-all.
        waitUntil(() -> !((Account) list.getAdapter().getItem(3)).getSummary().isPrintedBillOn()); // the list reloads
        assertNotNull(dialog(activity, "succeededDialog"));

        server.stop(); // a choice the server never gets is put back
        CustomSwitch last = list.getAdapter().getView(3, null, list).findViewById(R.id.paperless_account_switch);
        flip(last, DialogInterface.BUTTON_POSITIVE); // 1003 back to printed bills
        waitUntil(() -> dialog(activity, "errorDialog") != null);
        // After set-all, 1003 had printed bills off; the failed save must leave its flag false
        // again, the value it had before this flip.
        Account reverted = (Account) list.getAdapter().getItem(3);
        assertFalse(reverted.getSummary().isPrintedBillOn());
    }

    @Test
    public void sortsByNameThenNumberWithoutRepeats() throws Exception {
        signInWithAccounts();
        ArrayList<Account> accounts = inject(AccountRepository.class).getAccounts(null);
        // With the duplicate at the front, the helper must drop one copy and move the other back
        // to last: four inputs, three outputs running 1001 to 1003.
        accounts.add(0, accounts.get(2)); // Sam Secure's 1003 listed first and twice
        List<Account> sorted = PaperBillSettingsFragment.getSortedAndFilteredAccountList(accounts);
        assertEquals(3, sorted.size());
        assertEquals(Long.valueOf(1001), sorted.get(0).getSummary().getId().getAcctNbr());
        assertEquals(Long.valueOf(1003), sorted.get(2).getSummary().getId().getAcctNbr());
    }

    @Test
    public void showsItsOwnSavingViewAfterAnotherScreenClosed() throws Exception {
        signInWithAccounts();
        Intent intent = new Intent(context, PaperlessBillSettingsActivity.class)
                .putParcelableArrayListExtra("coop.nisc.android.core.AccountList", inject(AccountRepository.class).getAccounts(null));
        activity = launch(PaperlessBillSettingsActivity.class, intent);
        // A second instance with the same intent goes through its whole lifecycle and is destroyed
        // while the first stays alive; the loading view checked below belongs to the first.
        Robolectric.buildActivity(PaperlessBillSettingsActivity.class, intent).setup().pause().stop().destroy();
        ListView list = activity.findViewById(android.R.id.list);
        synchronized (server) { // the answer waits, so the save is still under way
            flip(list.getAdapter().getView(1, null, list).findViewById(R.id.paperless_account_switch), DialogInterface.BUTTON_POSITIVE);
            assertTrue(shown(activity, R.id.loading_progress_view));
        }
        // Once the lock is released the save completes, and the first instance's loading view must
        // be hidden by the time its success dialog is up.
        waitUntil(() -> dialog(activity, "succeededDialog") != null);
        assertFalse(shown(activity, R.id.loading_progress_view));
    }
}
