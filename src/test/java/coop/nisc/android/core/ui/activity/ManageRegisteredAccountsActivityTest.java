/*
 * Robolectric tests for the screen that lists the accounts registered to a login, built on the
 * SettingsScreens helpers for sign-in, launch and taps. open() signs in with accounts and waits
 * for the two customer rows. One test removes a row through the swipe callback and its confirm
 * dialog, then checks that the last row can no longer be swiped away and that registering opens
 * the sign-up screen. The other deletes every account and expects a sign-out to Welcome.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import coop.nisc.android.core.R;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.provider.AccountProvider;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ManageRegisteredAccountsActivityTest extends SettingsScreens {

    private ManageRegisteredAccountsActivity open() throws Exception {
        signInWithAccounts();
        ManageRegisteredAccountsActivity activity = launch(ManageRegisteredAccountsActivity.class, new Intent(context, ManageRegisteredAccountsActivity.class));
        RecyclerView list = activity.findViewById(R.id.account_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 2); // one row per customer
        return activity;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void removesOneRowBySwipeAndRegistersAnother() throws Exception {
        ManageRegisteredAccountsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.account_list);
        // Measuring and laying out at 480×800 creates the view holders that
        // findViewHolderForAdapterPosition returns.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // One row lists all the account numbers of its customer.
        assertEquals("1001, 1002", ((TextView) first.itemView.findViewById(R.id.registered_account_numbers)).getText().toString());

        // ItemTouchHelper keeps its callback in a private field, so it is read by reflection; the
        // helper is taken as item decoration 1 of the list.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(1));
        // Swiping is simulated by calling onSwiped directly, which only opens the confirm dialog.
        swipe.onSwiped(first, ItemTouchHelper.LEFT);
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertEquals("Remove accounts 1001, 1002 from your login?", message.getText().toString());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // The provider reports one account left for the user after the confirmed removal.
        assertEquals(1, inject(AccountProvider.class).getAccountsByEmail(SETTINGS_USER).size());
        // The remaining row's movement flags lack the LEFT bit, so the last row cannot be swiped
        // away.
        assertEquals(0, swipe.getMovementFlags(list, list.findViewHolderForAdapterPosition(0)) & ItemTouchHelper.LEFT);

        Intent register = tap(activity, R.id.register_account);
        assertOpens(UserRegisterActivity.class, register);
        assertTrue(register.getBooleanExtra("isLoggedIn", false));
    }

    @Test
    public void removingEveryAccountSignsOut() throws Exception {
        ManageRegisteredAccountsActivity activity = open();
        Intent next = tap(activity, R.id.delete_all);
        // Tapping delete-all starts nothing by itself; it only asks for confirmation.
        assertEquals(null, next);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
        assertOpens(WelcomeActivity.class, shadowOf(activity).getNextStartedActivity());
        // Signing out clears the remembered email from the provider preferences.
        assertFalse(inject(PreferenceManager.class).getProviderPreferences().contains("last_used_email"));
        // A fresh sign-in shows the removal lasted beyond the session that made it.
        signIn(SETTINGS_USER, PASSWORD);
        assertTrue(inject(AccountProvider.class).getAccountsByEmail(SETTINGS_USER).isEmpty());
    }
}
