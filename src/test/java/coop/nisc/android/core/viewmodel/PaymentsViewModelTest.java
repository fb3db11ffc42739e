/*
 * One test takes a PaymentsViewModel through its calls against the signed-in member's data. It
 * loads payment methods, loads scheduled payments together with the methods, cancels a scheduled
 * group twice, adds a group, and has a past date refused. Each call reports through its own
 * LiveData of LoadableResource. await holds the test until that LiveData has a status other than
 * LOADING, and only then does the test read the data or the error.
 */
package coop.nisc.android.core.viewmodel;

import androidx.lifecycle.MutableLiveData;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.payment.CustomerIdentifierParam;
import coop.nisc.android.core.pojo.payment.NiscEAcct;
import coop.nisc.android.core.pojo.payment.ScheduledPayment;
import coop.nisc.android.core.pojo.payment.ScheduledPaymentGroupRequest;
import coop.nisc.android.core.server.provider.AccountProvider;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;

public class PaymentsViewModelTest extends AppTest {

    /**
     * Returns the resource whether it ended in success or in error, and callers choose getData or
     * getError.
     */
    static <T> LoadableResource<T> await(MutableLiveData<LoadableResource<T>> live) throws InterruptedException {
        waitUntil(() -> live.getValue() != null && live.getValue().getStatus() != LoadableResource.Status.LOADING);
        return live.getValue();
    }

    @Test
    public void loadsCancelsAndSchedulesPayments() throws Exception {
        signIn(MEMBER, PASSWORD);
        List<Account> accounts = inject(AccountProvider.class).getAccountsByEmail(MEMBER);
        Set<CustomerIdentifierParam> customer = Collections.singleton(new CustomerIdentifierParam(501L, "coop1"));
        PaymentsViewModel model = new PaymentsViewModel();

        model.getPaymentMethods(accounts, false);
        List<NiscEAcct> methods = await(model.getLivePaymentMethodsData()).getData();
        assertEquals(3, methods.size());

        // together: the two payments scheduled as one group show as one of 95.00
        model.getScheduledPaymentsAndPaymentMethods(accounts, customer);
        PaymentsViewModel.ResultData both = await(model.getLiveMethodsAndScheduledData()).getData();
        assertEquals(3, both.getPaymentMethods().size());
        assertEquals(1, both.getScheduledPayments().size());
        ScheduledPayment group = both.getScheduledPayments().get(0);
        // compareTo is used, not equals, because BigDecimal.equals also compares scale: 95 and
        // 95.00 differ under equals, while compareTo gives 0.
        assertEquals(0, new BigDecimal("95").compareTo(group.getAmount()));

        model.cancelScheduledPayment(group);
        assertTrue(await(model.getLiveCancelScheduledPayment()).getData());
        model.getScheduledPayments(customer);
        // Cancelling one payment of the group removed the whole group, so nothing is scheduled
        // afterwards.
        assertTrue(await(model.getLiveScheduledPaymentsData()).getData().isEmpty());
        model.cancelScheduledPayment(group); // nothing left to cancel: false, still a success
        assertFalse(await(model.getLiveCancelScheduledPayment()).getData());

        // 86400000 ms is one day, so both new payments fall due about a day from now.
        long later = System.currentTimeMillis() + 86400000L;
        model.addScheduledPayment(new ScheduledPaymentGroupRequest(methods.get(0), Arrays.asList(
                new ScheduledPayment(501L, 1001L, new BigDecimal("20"), later), new ScheduledPayment(501L, 1002L, new BigDecimal("5"), later))));
        assertTrue(await(model.getLiveAddScheduledPayment()).getData());
        model.getScheduledPayments(customer);
        // getScheduledPayments lists the two new payments one by one, whereas the combined call
        // above showed a group as a single entry.
        assertEquals(2, await(model.getLiveScheduledPaymentsData()).getData().size());

        // a date in the past is refused
        model.addScheduledPayment(new ScheduledPaymentGroupRequest(methods.get(0),
                Collections.singletonList(new ScheduledPayment(501L, 1001L, BigDecimal.TEN, 1000L))));
        // A date of 1000 ms after the epoch is in the past, so the add ends with an error instead
        // of data.
        assertNotNull(await(model.getLiveAddScheduledPayment()).getError());
    }
}
