package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.accounts.AccountRetrievalModel;
import coop.nisc.android.core.pojo.account.Account;

import java.util.function.Predicate;

import org.robolectric.Robolectric;

/** Signs in, launches settings screens and taps through them. */
public abstract class SettingsScreens extends AppTest {
    protected static final String SETTINGS_USER = "settings@example.com";

    /** Signs the settings user in with their accounts cached, as after the home screen. */
    protected void signInWithAccounts() throws Exception {
        signIn(SETTINGS_USER, PASSWORD);
        inject(AccountRetrievalModel.class).getAccounts(true, false, false, null);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitUntil(() -> true);
        return activity;
    }

    /** Taps the view and returns the intent it started. */
    protected static Intent tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        waitUntil(() -> true);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void assertOpens(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    protected static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Presses a button of an AlertDialog. */
    protected static void press(android.app.Dialog dialog, int button) throws InterruptedException {
        ((AlertDialog) dialog).getButton(button).performClick();
        waitUntil(() -> true);
    }

    protected static void yes(android.app.Dialog dialog) throws InterruptedException {
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Launches the settings screen (SettingsActivity or SecuritySettingsActivity), taps the row and launches the screen it opens. */
    protected <T extends Activity> T fromRow(Class<? extends Activity> settings, int row, Class<T> screen) throws InterruptedException {
        Intent intent = tap(launch(settings, new Intent(context, settings)), row);
        assertOpens(screen, intent);
        return launch(screen, intent);
    }

    /** The message of the dialog shown under the tag, once it is there. */
    protected static String message(FragmentActivity activity, String tag) throws InterruptedException {
        waitUntil(() -> dialog(activity, tag) != null);
        return dialog(activity, tag).requireArguments().getString("message");
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The position of the first row whose item passes the test, or -1. */
    protected static int row(ListView list, Predicate<Object> which) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (which.test(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    protected static Predicate<Object> accountRow(long number) {
        return item -> item instanceof Account && ((Account) item).getSummary().getId().getAcctNbr() == number;
    }

    protected static void tapRow(ListView list, Predicate<Object> which) throws InterruptedException {
        int position = row(list, which);
        list.performItemClick(null, position, position);
        waitUntil(() -> true);
    }
}
