/*
 * Shared helpers for tests that reach the recovery and registration screens. A screen is opened by
 * tapping a link on the welcome screen, and its pager pages, form fields and dialogs are then read
 * or filled in. Each helper that waits polls with waitUntil until the fragment or view it needs is
 * present, so callers get a view or dialog that is ready to use.
 */
package coop.nisc.android.core.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;

import org.robolectric.Robolectric;

/** Reaches the recovery and registration screens the way the member does, and reads them. */
abstract class RecoveryScreens extends AppTest {

    /** Taps a sign-in screen link with the given provider chosen; returns the intent it starts. */
    static Intent openFromWelcome(int provider, int link) throws InterruptedException {
        // The welcome screen loads its provider list asynchronously, so the helper waits until
        // both providers are listed before checking one.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ListView list = welcome.findViewById(R.id.provider_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The link may depend on which provider is checked, so the choice is made before the tap.
        list.setItemChecked(provider, true);
        welcome.findViewById(link).performClick();
        // Returns null if the tap started no activity.
        return shadowOf(welcome).getNextStartedActivity();
    }

    /** The view of page position of the pager fragment tagged tag, once it is shown. */
    static View page(FragmentActivity activity, String tag, int position) throws InterruptedException {
        // The host fragment is looked up once and not waited for, so it must already exist under
        // tag, or the poll below throws.
        Fragment host = activity.getSupportFragmentManager().findFragmentByTag(tag);
        waitUntil(() -> {
            // Pages are child fragments of the host, tagged "f" followed by their position.
            Fragment page = host.getChildFragmentManager().findFragmentByTag("f" + position);
            // Waits until the page's view is actually visible, not just created, so it is ready to
            // be typed into.
            return page != null && page.getView() != null && page.getView().isShown();
        });
        return host.getChildFragmentManager().findFragmentByTag("f" + position).getView();
    }

    static TextInputLayout field(View page, int id) {
        return page.findViewById(id);
    }

    /**
     * Fills all four registration fields, in order, before tapping submit, so validation sees the
     * complete form.
     */
    static void submit(View page, String account, String name, String email, String confirm) {
        field(page, R.id.registration_account_number).getEditText().setText(account);
        field(page, R.id.registration_name).getEditText().setText(name);
        field(page, R.id.registration_email).getEditText().setText(email);
        field(page, R.id.registration_confirm_email).getEditText().setText(confirm);
        page.findViewById(R.id.registration_submit).performClick();
    }

    /** The dialog shown under tag, once it is there. */
    static DialogFragment dialog(FragmentActivity activity, String tag) throws InterruptedException {
        // instanceof is false while nothing is under tag, so the poll also waits for the fragment
        // to appear.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) instanceof DialogFragment);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static String message(FragmentActivity activity, String tag) throws InterruptedException {
        // requireDialog throws if the fragment has no dialog; otherwise the standard message
        // view's text is returned.
        return ((TextView) dialog(activity, tag).requireDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
