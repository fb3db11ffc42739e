package coop.nisc.android.core.pojo.account;

import coop.nisc.android.core.pojo.payment.NiscEAcct;

import java.io.Serializable;
import java.math.BigDecimal;

/** The summary of an account: its id, services ("E|W"), location, balances and bank-draft state. */
public class AccountSummary implements Serializable {
    private AccountId id = new AccountId();
    private String service;
    private String primaryServiceLocation;
    private String providerDesc;
    private BigDecimal accountBalance;
    private BigDecimal totalAmtDue;
    private long bankDraftTimestamp;
    private NiscEAcct recurringPaymentMethod;
    private boolean printedBillOn;
    private long agreementStatus;

    public AccountId getId() {
        return id;
    }

    public String getService() {
        return service;
    }

    public String getPrimaryServiceLocation() {
        return primaryServiceLocation;
    }

    public String getProviderDesc() {
        return providerDesc;
    }

    public BigDecimal getAccountBalance() {
        return accountBalance;
    }

    public BigDecimal getTotalAmtDue() {
        return totalAmtDue;
    }

    public long getBankDraftTimestamp() {
        return bankDraftTimestamp;
    }

    public void setBankDraftTimestamp(long bankDraftTimestamp) {
        this.bankDraftTimestamp = bankDraftTimestamp;
    }

    public NiscEAcct getRecurringPaymentMethod() {
        return recurringPaymentMethod;
    }

    public void setRecurringPaymentMethod(NiscEAcct recurringPaymentMethod) {
        this.recurringPaymentMethod = recurringPaymentMethod;
    }

    /** True when the account's bills are printed and mailed; false when it is paperless. */
    public boolean isPrintedBillOn() {
        return printedBillOn;
    }

    public void setPrintedBillOn(boolean printedBillOn) {
        this.printedBillOn = printedBillOn;
    }

    /** The account's agreement status: 0 while the account is active. */
    public long getAgreementStatus() {
        return agreementStatus;
    }
}
