/*
 * Exercises the account picker through three launches. With no account list in the intent, it
 * shows the signed-in user's cached accounts grouped under their customers, keeps Continue
 * disabled until a row is chosen, and returns the chosen account as its result. Given a
 * one-account list, it finishes by itself with that account. Cancel finishes it. The helper reads
 * an account number out of the list the activity returns.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import coop.nisc.android.core.R;
import coop.nisc.android.core.database.repository.AccountRepository;
import coop.nisc.android.core.pojo.account.Account;

import java.util.ArrayList;

import org.junit.Test;

public class MultiAccountSelectActivityTest extends SettingsScreens {
    /**
     * Reads the account number at the given index of the list stored under the account-list extra
     * of a result intent.
     */
    private static long number(Intent result, int index) {
        return result.<Account>getParcelableArrayListExtra("coop.nisc.android.core.AccountList").get(index).getSummary().getId().getAcctNbr();
    }

    @Test
    public void picksFromTheCachedAccountsOrTakesTheOnlyOne() throws Exception {
        signInWithAccounts();
        MultiAccountSelectActivity picker = launch(MultiAccountSelectActivity.class, new Intent(context, MultiAccountSelectActivity.class));
        ListView list = picker.findViewById(android.R.id.list);
        waitUntil(() -> list.getChildCount() == 5); // customer 501 with 1001 and 1002, customer 502 with 1003
        assertFalse(picker.findViewById(R.id.continue_button).isEnabled());
        // Position 2 is the second account under the first customer header (rows: header 501,
        // 1001, 1002, header 502, 1003), so the result should hold 1002.
        list.performItemClick(list.getChildAt(2), 2, 2);
        tap(picker, R.id.continue_button);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(1002, number(shadowOf(picker).getResultIntent(), 0));

        // subList(2, 3) keeps only the third cached account, 1003. It is copied into an ArrayList
        // because putParcelableArrayListExtra takes that type.
        ArrayList<Account> one = new ArrayList<>(inject(AccountRepository.class).getAccounts(null).subList(2, 3));
        MultiAccountSelectActivity single = launch(MultiAccountSelectActivity.class, new Intent(context, MultiAccountSelectActivity.class)
                .putParcelableArrayListExtra("coop.nisc.android.core.AccountList", one));
        waitUntil(single::isFinishing);
        assertEquals(1003, number(shadowOf(single).getResultIntent(), 0));

        MultiAccountSelectActivity cancelled = launch(MultiAccountSelectActivity.class, new Intent(context, MultiAccountSelectActivity.class));
        tap(cancelled, R.id.cancel_button);
        assertTrue(cancelled.isFinishing());
    }
}
