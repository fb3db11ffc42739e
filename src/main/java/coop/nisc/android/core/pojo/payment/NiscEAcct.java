package coop.nisc.android.core.pojo.payment;

import java.io.Serializable;

/** A stored (recurring) payment method of an account. A method with a cancel date is cancelled. */
public class NiscEAcct implements Serializable {
    private Long acctNbr;
    private Long custNbr;
    private String typeServiceGrp;
    private String paymentAppCd;
    private Long cancelDate;
    private String account;

    public Long getAcctNbr() {
        return acctNbr;
    }

    public Long getCustNbr() {
        return custNbr;
    }

    public String getTypeServiceGrp() {
        return typeServiceGrp;
    }

    public String getPaymentAppCd() {
        return paymentAppCd;
    }

    /** Epoch milliseconds, or null while the method is active. */
    public Long getCancelDate() {
        return cancelDate;
    }

    /** The masked bank or card account the payments are drawn from. */
    public String getAccount() {
        return account;
    }
}
