/*
 * Holds one scheduled payment whose natural order compares only paymentDate, so sorting a list
 * puts the earliest first and payments on the same millisecond count as equal even when their
 * amounts or accounts differ. withAmount builds a copy that keeps id and groupId.
 */
package coop.nisc.android.core.pojo.payment;

import java.io.Serializable;
import java.math.BigDecimal;

/** A payment set for a future date. Payments scheduled together share a group id. Earliest first. */
public class ScheduledPayment implements Serializable, Comparable<ScheduledPayment> {
    /**
     * The four-argument constructor leaves id and groupId null; withAmount is the one method shown
     * that carries them over.
     */
    private Long id;
    private Long groupId;
    private Long custNbr;
    private Long acctNbr;
    private BigDecimal amount;
    private long paymentDate;

    public ScheduledPayment() {
    }

    public ScheduledPayment(Long custNbr, Long acctNbr, BigDecimal amount, long paymentDate) {
        this.custNbr = custNbr;
        this.acctNbr = acctNbr;
        this.amount = amount;
        this.paymentDate = paymentDate;
    }

    /** A copy of this payment with another amount. */
    public ScheduledPayment withAmount(BigDecimal amount) {
        // E.g. a payment of 40 with id 5 and group 2, copied with amount 55, gives id 5, group 2,
        // amount 55; the original is unchanged.
        ScheduledPayment copy = new ScheduledPayment(custNbr, acctNbr, amount, paymentDate);
        copy.id = id;
        copy.groupId = groupId;
        return copy;
    }

    public Long getId() {
        return id;
    }

    public Long getGroupId() {
        return groupId;
    }

    public Long getAcctNbr() {
        return acctNbr;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public long getPaymentDate() {
        return paymentDate;
    }

    @Override
    public int compareTo(ScheduledPayment o) {
        return Long.compare(paymentDate, o.paymentDate);
    }
}
