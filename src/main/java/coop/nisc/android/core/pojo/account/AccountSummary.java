/*
 * Holds one account's summary values for reading, with setters only for the bank-draft timestamp,
 * the recurring payment method and the printed-bill flag. It is Java-serializable. Default
 * serialization writes the plain fields, and the custom writeObject/readObject pair then carries
 * the transient payment method as a JSON string through Gson, so both methods must keep the same
 * order. The note map is created on first request.
 */
package coop.nisc.android.core.pojo.account;

import coop.nisc.android.core.pojo.payment.NiscEAcct;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/** The summary of an account: its id, services ("E|W"), location, balances and bank-draft state. */
public class AccountSummary implements Serializable {
    /**
     * Starts as a new AccountId, so a freshly built summary reports an id object rather than null.
     */
    private AccountId id = new AccountId();
    private String service;
    private String primaryServiceLocation;
    private String providerDesc;
    /**
     * Unlike the fee and amounts below, the balance and the amount due have no default and can be
     * null.
     */
    private BigDecimal accountBalance;
    private BigDecimal totalAmtDue;
    private long bankDraftTimestamp;
    /**
     * Transient, so default serialization skips it; writeObject and readObject carry it instead.
     */
    private transient NiscEAcct recurringPaymentMethod;
    private boolean dnp;
    /**
     * The zero defaults mean getters on a new summary return zero rather than null for these
     * amounts.
     */
    private BigDecimal reconnectFee = BigDecimal.ZERO;
    private Long dueDate;
    private BigDecimal pastDueAmt = BigDecimal.ZERO;
    private boolean prepaid;
    private BigDecimal prepaidAvgDailyAmt = BigDecimal.ZERO;
    /**
     * Kept as text, with "0" as the default count.
     */
    private String prepaidMtrDaysRemaining = "0";
    private BigDecimal prepaidArrangementAmount = BigDecimal.ZERO;
    private BigDecimal prepaidArrangementPercent = BigDecimal.ZERO;
    private boolean printedBillOn;
    private long agreementStatus;
    private HashMap<MessageType, String> accountMessageMap;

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

    /** Notes shown with the account, by kind. */
    public Map<MessageType, String> getAccountMessageMap() {
        // The new map is stored in the field, so entries a caller puts into the returned map stay
        // with the summary.
        if (accountMessageMap == null) {
            accountMessageMap = new HashMap<>();
        }
        return accountMessageMap;
    }

    /** The account has a recurring method that carries a cancel date. */
    public boolean isRecurringPaymentMethodCanceled() {
        return recurringPaymentMethod != null && recurringPaymentMethod.getCancelDate() != null;
    }

    public void setRecurringPaymentMethod(NiscEAcct recurringPaymentMethod) {
        this.recurringPaymentMethod = recurringPaymentMethod;
    }

    /** Disconnected for non-payment. */
    public boolean isDnp() {
        return dnp;
    }

    public BigDecimal getReconnectFee() {
        return reconnectFee;
    }

    /** Epoch milliseconds of the current bill's due date, or null. */
    public Long getDueDate() {
        return dueDate;
    }

    public BigDecimal getPastDueAmt() {
        return pastDueAmt;
    }

    public boolean isPrepaid() {
        return prepaid;
    }

    public BigDecimal getPrepaidAvgDailyAmt() {
        return prepaidAvgDailyAmt;
    }

    public String getPrepaidMtrDaysRemaining() {
        return prepaidMtrDaysRemaining;
    }

    public BigDecimal getPrepaidArrangementAmount() {
        return prepaidArrangementAmount;
    }

    public BigDecimal getPrepaidArrangementPercent() {
        return prepaidArrangementPercent;
    }

    /** The payment method is not Serializable: it is written as its JSON. */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The default fields go first and the JSON string second. readObject reads them back in
        // that same order, and swapping either pair would break restoring.
        out.defaultWriteObject();
        // A null method is written as a null object, which readObject turns back into null instead
        // of parsing.
        out.writeObject(recurringPaymentMethod == null ? null : new Gson().toJson(recurringPaymentMethod));
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = (String) in.readObject();
        // A new NiscEAcct is built from the JSON, so the restored summary holds its own copy of
        // the method.
        recurringPaymentMethod = json == null ? null : new Gson().fromJson(json, NiscEAcct.class);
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
