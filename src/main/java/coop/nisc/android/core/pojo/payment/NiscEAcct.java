/*
 * Models a stored payment method as a mutable bean of account, customer, gateway and contact
 * fields plus the PaymentAccount it draws from. It is parcelled by turning the whole object into
 * one JSON string with a shared Gson instance and rebuilt by parsing that string back, so
 * writeToParcel and CREATOR must stay symmetric. A new field needs no parcel code, since Gson
 * picks up every non-transient field, the nested account included.
 */
package coop.nisc.android.core.pojo.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A stored (recurring) payment method of an account. A method with a cancel date is cancelled.
 * It travels in parcels as its JSON, the form the server gives it in.
 */
public class NiscEAcct implements Parcelable {
    /**
     * A Gson instance can be reused across threads, so one static instance serves both directions
     * of parcelling.
     */
    private static final Gson GSON = new Gson();

    private Long acctNbr;
    private Long custNbr;
    private String typeServiceGrp;
    private String paymentAppCd;
    private Long cancelDate;
    private PaymentAccount account;
    private String accountNbr;
    private String customerNbr;
    private String storedRefCustomerNbr;
    private Long startDate;
    private String userName;
    private String contactEmailAddress;
    private String contactTrackingReasonCd;
    /**
     * Left at false when the JSON has no such key, because Gson keeps a field's Java default for
     * anything missing.
     */
    private boolean cardSw;
    private String gatewayRecordId;
    private String companyID;

    /** The method's record at the payment gateway. */
    public String getGatewayRecordId() {
        return gatewayRecordId;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public Long getAcctNbr() {
        return acctNbr;
    }

    public Long getCustNbr() {
        return custNbr;
    }

    public String getTypeServiceGrp() {
        return typeServiceGrp;
    }

    public void setTypeServiceGrp(String typeServiceGrp) {
        this.typeServiceGrp = typeServiceGrp;
    }

    public String getPaymentAppCd() {
        return paymentAppCd;
    }

    public void setPaymentAppCd(String paymentAppCd) {
        this.paymentAppCd = paymentAppCd;
    }

    /** Epoch milliseconds, or null while the method is active. */
    public Long getCancelDate() {
        return cancelDate;
    }

    public void setCancelDate(Long cancelDate) {
        this.cancelDate = cancelDate;
    }

    /** The bank or card account the payments are drawn from. */
    public PaymentAccount getAccount() {
        return account;
    }

    public void setAccount(PaymentAccount account) {
        this.account = account;
    }

    public String getAccountNbr() {
        return accountNbr;
    }

    public void setAccountNbr(String accountNbr) {
        this.accountNbr = accountNbr;
    }

    public String getCustomerNbr() {
        return customerNbr;
    }

    public void setCustomerNbr(String customerNbr) {
        this.customerNbr = customerNbr;
    }

    public String getStoredRefCustomerNbr() {
        return storedRefCustomerNbr;
    }

    public void setStoredRefCustomerNbr(String storedRefCustomerNbr) {
        this.storedRefCustomerNbr = storedRefCustomerNbr;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContactEmailAddress() {
        return contactEmailAddress;
    }

    public void setContactEmailAddress(String contactEmailAddress) {
        this.contactEmailAddress = contactEmailAddress;
    }

    public String getContactTrackingReasonCd() {
        return contactTrackingReasonCd;
    }

    public void setContactTrackingReasonCd(String contactTrackingReasonCd) {
        this.contactTrackingReasonCd = contactTrackingReasonCd;
    }

    /** A card (true) or a bank account. */
    public boolean isCardSw() {
        return cardSw;
    }

    public void setCardSw(boolean cardSw) {
        this.cardSw = cardSw;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, nested PaymentAccount included, goes in as one JSON string; a field
        // marked transient does not survive the trip.
        dest.writeString(GSON.toJson(this));
    }

    public static final Creator<NiscEAcct> CREATOR = new Creator<NiscEAcct>() {
        @Override
        public NiscEAcct createFromParcel(Parcel source) {
            // Reads back the single string written above and lets Gson fill a fresh instance
            // through the implicit no-argument constructor; fields missing from the JSON keep
            // their Java defaults.
            return GSON.fromJson(source.readString(), NiscEAcct.class);
        }

        @Override
        public NiscEAcct[] newArray(int size) {
            // Android calls this to allocate typed arrays when unparcelling lists; the elements
            // start null.
            return new NiscEAcct[size];
        }
    };
}
