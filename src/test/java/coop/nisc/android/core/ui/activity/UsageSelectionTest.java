/*
 * Drives the usage screens that follow account selection, signing the member in against the test
 * server and then building each activity from the intent the one before it started. The helper
 * next takes that intent and checks its target class, so each test reads as a chain of screens.
 * The first test needs the usage prefetch to finish before the account picker forwards anywhere.
 * The other two skip the picker and build their screen from an intent carrying the member's first
 * account and its first service location.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import android.widget.TextView;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.reading.Industry;
import coop.nisc.android.core.pojo.usage.bidgely.BidgelyWidgetType;
import coop.nisc.android.core.pojo.utility.UsageFetchManager;
import coop.nisc.android.core.preference.SelectedAccountUsagePreferences;
import coop.nisc.android.core.server.provider.AccountProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UsageSelectionTest extends AppTest {

    /**
     * getNextStartedActivity consumes the intent, so a second call sees the following start, not
     * the same one; if nothing was started the null intent fails on getComponent rather than with
     * an assertion message.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** A46-A49: starts the prefetch, then opens the old usage screen with the location's electric meter and readings. */
    @Test
    public void locationChoiceOpensUsageWithTheLocationsMeters() throws Exception {
        signIn(MEMBER, PASSWORD);
        inject(coop.nisc.android.core.accounts.AccountRetrievalModel.class).getAccounts(false, false, false, null); // as home caches them
        UsageFetchManager fetch = inject(UsageFetchManager.class);
        // The first picker is expected to finish at once, before the fetch reports completion;
        // only after the wait below does a second picker forward on to the usage screen.
        assertTrue(Robolectric.buildActivity(SelectAccountForUsageActivity.class).setup().get().isFinishing());
        waitUntil(fetch::isUsageFetchComplete);
        SelectAccountForUsageActivity picker = Robolectric.buildActivity(SelectAccountForUsageActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent queued so that next can consume and check it
        // afterwards; the wait is needed because the forward happens after setup returns.
        waitUntil(() -> shadowOf(picker).peekNextStartedActivity() != null);
        Activity usage = Robolectric.buildActivity(OldUtilityUsageActivity.class, next(picker, OldUtilityUsageActivity.class)).setup().get();
        // The usage screen's first content child is expected to be one TextView holding the meter
        // label on its first line and a reading, with its date and unit, on the next.
        assertEquals("EMB-M-11 (Electric)\n2026-12-01: 28.4 kwh", ((TextView) ((ViewGroup) usage.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    /**
     * Puts the account and its first service location on the intent under the extra keys the usage
     * screens read; the Parcelable casts select the Parcelable overload of putExtra.
     */
    private Intent usageIntent(Class<?> screen) throws Exception {
        signIn(MEMBER, PASSWORD);
        Account account = inject(AccountProvider.class).getAccountsByEmail(MEMBER).get(0);
        return new Intent(context, screen).putExtra("coop.nisc.android.core.Account", (Parcelable) account)
                .putExtra("coop.nisc.android.core.ServiceLocation", (Parcelable) account.getDetail().getServLocs().get(0));
    }

    /** F7, F1-F3: a widget's service picker cancels back to the menu with the location's meters; the overview opens the old usage screen; a widget opens directly for the location's one eligible industry; with no eligibility stored the menu goes on to the overview. */
    @Test
    public void optionMenuOpensOverviewAndWidget() throws Exception {
        // Only electric is offered, together with the top-tips widget type, so the widget has a
        // single industry to open for.
        Intent intent = usageIntent(SelectServiceForUsageActivity.class).putExtra("industries", new ArrayList<>(Arrays.asList(Industry.ELECTRIC)))
                .putExtra("coop.nisc.android.core.BidgelyWidgetType", BidgelyWidgetType.TOP_TIPS);
        SelectServiceForUsageActivity picker = Robolectric.buildActivity(SelectServiceForUsageActivity.class, intent).setup().get();
        // Cancel is expected to start the option menu rather than only close the picker.
        picker.findViewById(R.id.cancel_button).performClick();
        Intent options = next(picker, SelectOptionForUsageActivity.class);
        SelectOptionForUsageActivity menu = Robolectric.buildActivity(SelectOptionForUsageActivity.class, options).setup().get();
        assertFalse(menu.isFinishing()); // without meters it would have gone on to the overview
        menu.findViewById(R.id.usage_overview).performClick();
        next(menu, OldUtilityUsageActivity.class);
        menu.findViewById(R.id.top_tips).performClick();
        Intent widget = next(menu, BidgelyWidgetActivity.class);
        // The widget intent carries the industry as an int ordinal under "industries", whereas the
        // picker's intent carried a list under the same key.
        assertEquals(Industry.ELECTRIC.ordinal(), widget.getIntExtra("industries", -1));

        // a co-op without the integration stores none
        inject(coop.nisc.android.core.preference.PreferenceManager.class).getProviderPreferences().edit().remove("bidgelyEligibleAccountInfo").commit();
        // The same options intent is reused, so the removed preference is the only thing that
        // differs from the first menu.
        menu = Robolectric.buildActivity(SelectOptionForUsageActivity.class, options).setup().get();
        assertTrue(menu.isFinishing());
        next(menu, OldUtilityUsageActivity.class);
    }

    /** F4-F7: saving with nothing checked asks for a service; a choice is kept and home opens. */
    @Test
    public void servicePickerKeepsTheChosenIndustry() throws Exception {
        Intent intent = usageIntent(SelectServiceForUsageActivity.class)
                .putExtra("industries", new ArrayList<>(Arrays.asList(Industry.WATER, Industry.ELECTRIC)));
        SelectServiceForUsageActivity picker = Robolectric.buildActivity(SelectServiceForUsageActivity.class, intent).setup().get();
        RadioGroup group = picker.findViewById(R.id.industry_group);
        // Water is passed first, yet the first radio button is expected to read Electric, so the
        // picker orders the choices itself.
        assertEquals("Electric", ((TextView) group.getChildAt(0)).getText().toString());
        picker.findViewById(R.id.save_button).performClick();
        // Saving with no button checked must start nothing.
        assertNull(shadowOf(picker).getNextStartedActivity());
        // Radio button ids are each industry's getId value, so checking by that id selects
        // electric.
        group.check(Industry.ELECTRIC.getId());
        picker.findViewById(R.id.save_button).performClick();
        next(picker, HomeActivity.class);
        // The chosen industry is read back through the preferences helper as its display name.
        assertEquals("Electric", SelectedAccountUsagePreferences.Companion.getIndustry(context, inject(coop.nisc.android.core.preference.PreferenceManager.class)));
    }
}
