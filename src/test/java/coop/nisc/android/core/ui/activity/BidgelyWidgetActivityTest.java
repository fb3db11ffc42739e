/*
 * Drives the usage widget screen for one account's first service location and checks the HTML its
 * web view loads. It then follows the info menu item to the explanation screen and checks the HTML
 * that screen loads. The widget intent is built by hand with the account, location, widget type
 * and industry extras, so no chooser screen is involved.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.webkit.WebView;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.server.provider.AccountProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BidgelyWidgetActivityTest extends AppTest {

    @Test
    public void widgetShowsTheLocationsReadingsOfItsIndustryAndInfoOpensItsExplanation() throws Exception {
        signIn("settings@example.com", PASSWORD);
        Account account = inject(AccountProvider.class).getAccountsByEmail("settings@example.com").get(2); // electric and gas at 40 Oak Ave
        Intent intent = new Intent(context, BidgelyWidgetActivity.class)
                .putExtra("coop.nisc.android.core.Account", (Parcelable) account)
                .putExtra("coop.nisc.android.core.ServiceLocation", (Parcelable) account.getDetail().getServLocs().get(0))
                .putExtra("coop.nisc.android.core.BidgelyWidgetType", 0).putExtra("industries", 1);
        BidgelyWidgetActivity activity = Robolectric.buildActivity(BidgelyWidgetActivity.class, intent).setup().get();
        WebView widget = activity.findViewById(R.id.web_view);
        // The web view's content arrives asynchronously, so the test polls until the shadow
        // records a load before reading it.
        waitUntil(() -> shadowOf(widget).getLastLoadData() != null);
        String html = shadowOf(widget).getLastLoadData().data;
        // With industries set to 1 the page must show a single gas reading: the gas title and 12.5
        // therms appear, no kWh figure appears, and the total equals that one reading. The HTML is
        // passed as the failure message so a mismatch prints the page.
        assertTrue(html, html.contains("BILL_ANALYSIS - Gas") && html.contains("12.5 therms") && !html.contains("kwh") && html.contains("Total: 12.5"));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.info_item));
        // Robolectric records the started intent instead of launching it, so the test takes the
        // intent and builds the about screen from it.
        Intent about = shadowOf(activity).getNextStartedActivity();
        BidgelyAboutActivity aboutActivity = Robolectric.buildActivity(BidgelyAboutActivity.class, about).setup().get();
        // The comparison is on the raw loaded string, so the percent-escaped sequence must match
        // exactly as loaded.
        assertEquals("Compares bill %231 with your usage.",
                shadowOf((WebView) aboutActivity.findViewById(R.id.web_view)).getLastLoadData().data);
    }
}
