package coop.nisc.android.core.pojo.payment;

import java.util.List;

/** Payments to schedule together, drawn from one payment method. */
public class ScheduledPaymentGroupRequest {
    private final NiscEAcct paymentMethod;
    private final List<ScheduledPayment> payments;

    public ScheduledPaymentGroupRequest(NiscEAcct paymentMethod, List<ScheduledPayment> payments) {
        this.paymentMethod = paymentMethod;
        this.payments = payments;
    }
}
