/*
 * Builds one payment: the constructor fixes the payment method, card code and store flag, then
 * addAccount, addInvoice and addReconnect append lines to two lists in call order. Nothing in the
 * class reads the lists back.
 */
package coop.nisc.android.core.pojo.payment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A payment the member makes now: amounts for accounts and invoices, and the reconnect fees of the
 * accounts to reconnect, drawn from one payment method.
 */
public class PaymentRequest {
    private final NiscEAcct paymentMethod;
    private final String cvvCode;
    private final boolean storeAcctInfo;
    /**
     * Each Item has either an account number or a customer id with an invoice number, the rest
     * null, in the order of the add calls; adding the same account twice gives two items.
     */
    private final List<Item> payments = new ArrayList<>();
    private final List<Reconnect> reconnects = new ArrayList<>();

    public PaymentRequest(NiscEAcct paymentMethod, String cvvCode, boolean storeAcctInfo) {
        this.paymentMethod = paymentMethod;
        this.cvvCode = cvvCode;
        this.storeAcctInfo = storeAcctInfo;
    }

    /**
     * An account payment leaves customerId and invoiceNbr null, e.g. addAccount(7L, 25.00) gives
     * Item(7, null, null, 25.00).
     */
    public void addAccount(Long acctNbr, BigDecimal amount) {
        payments.add(new Item(acctNbr, null, null, amount));
    }

    public void addInvoice(String customerId, String invoiceNbr, BigDecimal amount) {
        payments.add(new Item(null, customerId, invoiceNbr, amount));
    }

    /**
     * Fees go to their own list, not into payments, so one account can carry both a payment and a
     * reconnect fee.
     */
    public void addReconnect(Long acctNbr, BigDecimal fee) {
        reconnects.add(new Reconnect(acctNbr, fee));
    }

    static final class Item {
        final Long acctNbr;
        final String customerId;
        final String invoiceNbr;
        final BigDecimal amount;

        Item(Long acctNbr, String customerId, String invoiceNbr, BigDecimal amount) {
            this.acctNbr = acctNbr;
            this.customerId = customerId;
            this.invoiceNbr = invoiceNbr;
            this.amount = amount;
        }
    }

    static final class Reconnect {
        final Long acctNbr;
        final BigDecimal fee;

        Reconnect(Long acctNbr, BigDecimal fee) {
            this.acctNbr = acctNbr;
            this.fee = fee;
        }
    }
}
