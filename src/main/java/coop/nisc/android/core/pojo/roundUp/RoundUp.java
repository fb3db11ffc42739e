package coop.nisc.android.core.pojo.roundUp;

import java.io.Serializable;
import java.math.BigDecimal;

/** An account's enrolment in the co-op's round-up program: each bill is rounded up, plus any extra amounts. */
public class RoundUp implements Serializable {
    private String accountId;
    private RoundUpStatus status;
    private BigDecimal additionalAmountNextBillOnly;
    private BigDecimal additionalMonthlyContribution;

    /** The account number. */
    public String getAccountId() {
        return accountId;
    }

    public RoundUpStatus getStatus() {
        return status;
    }

    public BigDecimal getAdditionalAmountNextBillOnly() {
        return additionalAmountNextBillOnly;
    }

    public BigDecimal getAdditionalMonthlyContribution() {
        return additionalMonthlyContribution;
    }
}
