package coop.nisc.android.core.viewmodel.fragment;

import static org.junit.Assert.assertEquals;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.pojo.reading.Industry;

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
}
