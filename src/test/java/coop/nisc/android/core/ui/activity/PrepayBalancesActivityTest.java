/*
 * Drives the prepaid balances screen end to end for a prepaid member with two accounts, using an
 * account list loaded from the account provider after sign-in. Each test first waits for both list
 * rows to render, then reads text straight from the row views. To make a payment, a test taps a
 * row's add-credit button and runs the card flip animation by hand, because the pay side only
 * shows once the flip ends. Pending amounts are checked before and after the activity is
 * recreated, and then in the intents that start payment. One test follows a single payment through
 * the payment details screen until the account balance changes on the server.
 */
package coop.nisc.android.core.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.server.provider.AccountProvider;
import coop.nisc.android.core.util.UtilPayment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ListView only creates child views for rows that fit on screen, so a 2000dp tall screen is
 * what lets every waitUntil on a child count of 2 succeed.
 */
@Config(qualifiers = "h2000dp") // both account cards on screen
public class PrepayBalancesActivityTest extends AppTest {
    /**
     * Sign-in e-mail of the member whose two prepaid accounts fill the list.
     */
    private static final String PREPAID = "prepaid@example.com";

    /**
     * Signs in, passes the member's accounts in the extra the activity reads, and returns the
     * controller only after both rows exist, so callers can use getChildAt(0) and getChildAt(1)
     * straight away.
     */
    private ActivityController<PrepayBalancesActivity> open() throws Exception {
        signIn(PREPAID, PASSWORD);
        ArrayList<Account> accounts = new ArrayList<>(inject(AccountProvider.class).getAccountsByEmail(PREPAID));
        ActivityController<PrepayBalancesActivity> controller = Robolectric.buildActivity(PrepayBalancesActivity.class,
                new Intent().putParcelableArrayListExtra("coop.nisc.android.core.AccountList", accounts)).setup();
        // Rows are added after the accounts load, so the list starts empty and has to be polled.
        ListView list = controller.get().findViewById(android.R.id.list);
        waitUntil(() -> list.getChildCount() == 2);
        return controller;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row's add-credit button and plays its card flip to the end. */
    private static void flipToPay(View row) {
        row.findViewById(R.id.pay_flip_button).performClick();
        // The click starts the flip on the row's root view, and this picks up that running
        // animation.
        Animation flip = row.findViewById(R.id.root).getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The first getTransformation call fixes the animation's start time at now, because it was
        // set to begin on its first frame.
        flip.getTransformation(now, new Transformation());
        // A frame one second after the start is taken to be past the flip's end, so the animation
        // completes and its end listener runs.
        flip.getTransformation(now + 1000, new Transformation());
        // Advancing the main looper by 200 ms runs the work the end listener posted, which swaps
        // in the pay card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void showsCardsChoosesAmountsAndPays() throws Exception {
        ActivityController<PrepayBalancesActivity> controller = open();
        PrepayBalancesActivity activity = controller.get();
        assertEquals("Prepaid accounts", activity.getTitle().toString());
        ListView list = activity.findViewById(android.R.id.list);
        View behind = list.getChildAt(0); // fewest days remaining first
        assertEquals("Electric \u2014 1006", text(behind, R.id.account_name_and_number));
        assertEquals("4 days behind.", text(behind, R.id.days_remaining));
        assertEquals("Balance owed", text(behind, R.id.prepaid_credit_balance_lbl));
        // A row shows "--" when there is no average daily usage to display.
        assertEquals("--", text(behind, R.id.average_daily_usage));
        // A row that has a message gets the disconnected-for-non-payment text, built around the
        // account's service address.
        assertEquals(context.getString(R.string.account_text_disconnected_for_non_payment, "5 Pine Ct"), text(behind, R.id.prepaid_account_message));
        View ahead = list.getChildAt(1);
        assertEquals("31.5 kWh", text(ahead, R.id.average_daily_usage));
        assertEquals("10 days remaining.", text(ahead, R.id.days_remaining));
        // The ahead account has no message, so the whole message container is hidden, not just
        // left empty.
        assertEquals(View.GONE, ahead.findViewById(R.id.account_message_cont).getVisibility());

        // 7 days at 4.00 a day: 28.00, which leaves 40 + 28 = 68.00, 17 days
        flipToPay(ahead);
        assertEquals(View.VISIBLE, ahead.findViewById(R.id.pay_card_view).getVisibility());
        assertEquals("$28.00", text(ahead, R.id.payment));
        assertEquals("17 days remaining. $68.00 remaining.", text(ahead, R.id.days_and_amount_remaining));
        ahead.findViewById(R.id.pay_btn).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        // The payment extra holds the plain decimal amount, with no currency sign.
        assertEquals("28.00", pay.getStringExtra("coop.nisc.android.core.PaymentAmount"));

        // 7 days at 3.00 is 21.00 toward the balance, grossed up for the 25% arrangement: 28.00
        flipToPay(behind);
        assertEquals("$28.00", text(behind, R.id.payment));
        // The totals bar appears only after a second account has an amount pending.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.totals_cont).getVisibility());
        // The totals text lies outside the list, so the search starts from the window's root view;
        // 28.00 + 28.00 gives the $56.00.
        assertEquals("2 accounts ($56.00)", text(activity.findViewById(R.id.loading_indicator).getRootView(), R.id.totals));

        controller.recreate(); // pending amounts survive
        PrepayBalancesActivity again = controller.get();
        ListView restored = again.findViewById(android.R.id.list);
        waitUntil(() -> restored.getChildCount() == 2);
        // After recreation, the behind row, which comes first, still shows its pay card, so the
        // flip state was restored along with the amounts.
        assertEquals(View.VISIBLE, restored.getChildAt(0).findViewById(R.id.pay_card_view).getVisibility());
        again.findViewById(R.id.pay_all_btn).performClick();
        Intent payAll = shadowOf(again).getNextStartedActivity();
        // Pay-all sends one bundle that maps each account to its amount, and here that bundle
        // holds two entries.
        Map<Account, BigDecimal> payments = UtilPayment.unbundlePayments(payAll.getBundleExtra("coop.nisc.android.core.Payments"));
        assertEquals(2, payments.size());
        assertEquals("56.00", payAll.getStringExtra("coop.nisc.android.core.PaymentAmount"));

        // the payment goes to the server like any other
        PaymentDetailsActivity details = Robolectric.buildActivity(PaymentDetailsActivity.class, pay).setup().get();
        ListView methods = details.findViewById(R.id.payment_method_list);
        // The member has exactly one stored payment method, so clicking position 0 picks it.
        waitUntil(() -> methods.getAdapter() != null && methods.getAdapter().getCount() == 1);
        methods.performItemClick(null, 0, 0);
        waitUntil(() -> details.findViewById(R.id.payment_review_make_payment_btn) != null);
        details.findViewById(R.id.payment_review_make_payment_btn).performClick();
        waitUntil(() -> details.getSupportFragmentManager().findFragmentByTag("paymentMade") != null);
        // The ahead account's 40.00 credit is kept as a negative balance, so paying 28.00 moves it
        // from -40.00 to -68.00.
        assertEquals(new BigDecimal("-68.00"), inject(AccountProvider.class).getAccountsByEmail(PREPAID).get(0).getSummary().getAccountBalance());
    }

    @Test
    public void settingsChangeClearsPendingAmounts() throws Exception {
        PrepayBalancesActivity activity = open().get();
        ListView list = activity.findViewById(android.R.id.list);
        flipToPay(list.getChildAt(1));
        // The settings menu item must be handled, and it must start the prepaid preferences
        // screen.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.settings));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrepaidPreferencesActivity.class.getName(), settings.getComponent().getClassName());

        PrepaidPreferencesActivity preferences = Robolectric.buildActivity(PrepaidPreferencesActivity.class, settings).setup().get();
        ((RadioButton) preferences.findViewById(R.id.pref_type_amount)).setChecked(true);
        preferences.findViewById(R.id.pref_save).performClick();
        assertTrue(preferences.isFinishing());
        // Saving reloads the list, and the reloaded rows no longer show the pay card that was
        // flipped before.
        waitUntil(() -> list.getChildCount() == 2 && list.getChildAt(1).findViewById(R.id.pay_card_view).getVisibility() == View.GONE);
        list.getChildAt(1).findViewById(R.id.pay_btn).performClick(); // nothing pending: nothing to pay
        // When nothing is pending, no payment activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        flipToPay(list.getChildAt(1)); // the fixed amount now
        assertEquals("$20.00", text(list.getChildAt(1), R.id.payment));
    }

    @Test
    public void historyFailureStillShowsTheAccounts() throws Exception {
        signIn(PREPAID, PASSWORD);
        ArrayList<Account> accounts = new ArrayList<>(inject(AccountProvider.class).getAccountsByEmail(PREPAID));
        // The server is stopped after the accounts are fetched, so only the screen's own history
        // request fails.
        server.stop();
        PrepayBalancesActivity activity = Robolectric.buildActivity(PrepayBalancesActivity.class,
                new Intent().putParcelableArrayListExtra("coop.nisc.android.core.AccountList", accounts)).setup().get();
        // The failure is reported in a dialog tagged loadError.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("loadError") != null);
        ListView list = activity.findViewById(android.R.id.list);
        waitUntil(() -> list.getChildCount() == 2);
        // The rows still appear, with "--" wherever usage history would have gone.
        assertEquals("--", text(list.getChildAt(1), R.id.used_last_month));
    }
}
