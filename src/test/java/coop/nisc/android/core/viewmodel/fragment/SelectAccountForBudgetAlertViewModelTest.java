/*
 * Tests of SelectAccountForBudgetAlertViewModel, which is given industry codes and, optionally,
 * account numbers through initializeWith. The first test expects the choice to be skipped when one
 * eligible account with one industry is found. The second test expects the continue state to
 * follow whether an account is chosen under the industry currently selected.
 */
package coop.nisc.android.core.viewmodel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.pojo.reading.Industry;
import coop.nisc.android.core.preference.PreferenceManager;

import java.util.List;

import org.junit.Test;

public class SelectAccountForBudgetAlertViewModelTest extends AppTest {

    @Test
    public void oneEligibleAccountWithOneIndustrySkipsTheChoice() throws Exception {
        signIn(MEMBER, PASSWORD);
        SelectAccountForBudgetAlertViewModel vm = new SelectAccountForBudgetAlertViewModel();
        vm.initializeWith(List.of("E"), null);
        waitUntil(() -> vm.getLiveSkipScreen().getValue());
        assertEquals(Industry.ELECTRIC, vm.getSelectedIndustry()); // 1001 lists no gas
        assertEquals(1001L, (long) vm.filterSelectedAccounts().get(0).getSummary().getId().getAcctNbr());
    }

    @Test
    public void anotherIndustryWithNoAccountChosenCannotContinue() throws Exception {
        signIn(MEMBER, PASSWORD);
        // Sets the eligibility data under "bidgelyEligibleAccountInfo": account 1001 for ELECTRIC
        // only, and account 1002 for WATER only.
        inject(PreferenceManager.class).getProviderPreferences().edit().putString("bidgelyEligibleAccountInfo",
                "[{'acctNbr':1001,'eligible':true,'industries':['ELECTRIC']},{'acctNbr':1002,'eligible':true,'industries':['WATER']}]").commit();
        SelectAccountForBudgetAlertViewModel vm = new SelectAccountForBudgetAlertViewModel();
        vm.initializeWith(List.of("E", "W"), new long[] {1001, 1002});
        waitUntil(() -> vm.getLiveIndustries().getValue() != null);
        vm.selectIndustry(Industry.ELECTRIC);
        // Chooses the first listed account while ELECTRIC is selected, which is enough to
        // continue.
        vm.updateSelectedAccounts(vm.getLiveAccounts().getValue().get(0), true);
        assertTrue(vm.getLiveCanContinue().getValue());
        vm.selectIndustry(Industry.WATER);
        // No account is chosen under WATER, so continuing is refused and the filtered selection is
        // empty.
        assertFalse(vm.getLiveCanContinue().getValue());
        assertTrue(vm.filterSelectedAccounts().isEmpty());
        vm.selectIndustry(Industry.ELECTRIC); // the account chosen there is still chosen
        assertTrue(vm.getLiveCanContinue().getValue());
    }
}
