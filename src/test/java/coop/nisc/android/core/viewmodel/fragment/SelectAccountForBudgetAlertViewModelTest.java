package coop.nisc.android.core.viewmodel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.pojo.account.SelectableAccount;
import coop.nisc.android.core.pojo.reading.Industry;

import java.util.List;

import org.junit.Test;

public class SelectAccountForBudgetAlertViewModelTest extends AppTest {

    @Test
    public void offersTheEligibleAccountsOfTheChosenIndustry() throws Exception {
        signIn(MEMBER, PASSWORD);
        SelectAccountForBudgetAlertViewModel vm = new SelectAccountForBudgetAlertViewModel();
        vm.initializeWith(List.of("E"), null);
        waitUntil(() -> vm.getLiveIndustries().getValue() != null);
        assertEquals("[ELECTRIC, GAS]", vm.getLiveIndustries().getValue().toString().toUpperCase());
        vm.selectIndustry(Industry.ELECTRIC);
        List<SelectableAccount> accounts = vm.getLiveAccounts().getValue();
        assertEquals(1, accounts.size());
        assertEquals(1001L, (long) accounts.get(0).getSummary().getId().getAcctNbr());
        vm.updateSelectedAccounts(accounts.get(0), true);
        assertTrue(vm.getLiveCanContinue().getValue());
        assertEquals(1, vm.filterSelectedAccounts().size());
        vm.updateSelectedAccounts(accounts.get(0), false);
        assertFalse(vm.getLiveCanContinue().getValue());
    }
}
