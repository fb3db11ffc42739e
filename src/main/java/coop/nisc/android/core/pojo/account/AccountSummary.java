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
    private long agreementStatus;
    private boolean dnp;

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

    public long getAgreementStatus() {
        return agreementStatus;
    }

    /** Whether the account is disconnected for non-payment. */
    public boolean isDnp() {
        return dnp;
    }
}
