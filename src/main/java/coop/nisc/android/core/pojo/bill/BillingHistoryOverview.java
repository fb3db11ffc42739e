/*
 * Holds one billing-history entry: customer and account numbers, bill date, original, adjusted and
 * adjustment amounts, the adjustment list, PDF link, period and service locations. Gson fills it
 * from JSON, with three fields read under other JSON names. It is also Parcelable, so
 * writeToParcel and the Parcel constructor must read and write the fields in the same order.
 * compareTo orders entries by billing timestamp, newest first.
 */
package coop.nisc.android.core.pojo.bill;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import coop.nisc.android.core.util.EnhancedParcel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BillingHistoryOverview implements Parcelable, Comparable<BillingHistoryOverview> {
    
    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // EnhancedParcel wraps the parcel to write the nullable Long, BigDecimal and boolean
        // fields.
        EnhancedParcel enhancedParcel = new EnhancedParcel(dest);
        // Field order here must match the reads in the Parcel constructor exactly, or every later
        // field is read wrongly.
        dest.writeString(custNbr);
        dest.writeString(acctNbr);
        enhancedParcel.writeNullableLong(billingDateTimestamp);
        enhancedParcel.writeBigDecimal(originalBillAmount);
        dest.writeString(pdfBillUrl);
        enhancedParcel.writeBigDecimal(totalAdjustments);
        // Each adjustment writes itself through its own Parcelable code and is read back with
        // BillingHistoryAdjustment.CREATOR.
        dest.writeTypedList(billingHistoryAdjustments);
        enhancedParcel.writeBigDecimal(adjustedBillAmount);
        enhancedParcel.writeBoolean(billInsertsExist);
        enhancedParcel.writeBoolean(showViewBillExists);
        dest.writeParcelable(billingHistoryPeriod, flags);
        dest.writeTypedList(serviceLocations);
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<BillingHistoryOverview> CREATOR = new Parcelable.Creator<BillingHistoryOverview>() {
        @Override
        public BillingHistoryOverview createFromParcel(Parcel source) {
            return new BillingHistoryOverview(source);
        }

        @Override
        public BillingHistoryOverview[] newArray(int size) {
            return new BillingHistoryOverview[size];
        }
    };

    /**
     * No-arg constructor for Gson and callers; the field initializers still give empty lists and
     * showViewBillExists true.
     */
    public BillingHistoryOverview() {
    }

    BillingHistoryOverview(Parcel source) {
        EnhancedParcel enhancedParcel = new EnhancedParcel(source);
        custNbr = source.readString();
        acctNbr = source.readString();
        billingDateTimestamp = enhancedParcel.readNullableLong();
        originalBillAmount = enhancedParcel.readBigDecimal();
        pdfBillUrl = source.readString();
        totalAdjustments = enhancedParcel.readBigDecimal();
        // Fills the list created by the field initializer, which runs before this constructor
        // body, so it is never null here.
        source.readTypedList(billingHistoryAdjustments, BillingHistoryAdjustment.CREATOR);
        adjustedBillAmount = enhancedParcel.readBigDecimal();
        billInsertsExist = enhancedParcel.readBoolean();
        showViewBillExists = enhancedParcel.readBoolean();
        // The period's class loader is needed to find its CREATOR when unparceling.
        billingHistoryPeriod = source.readParcelable(BillingHistoryPeriod.class.getClassLoader());
        source.readTypedList(serviceLocations, BillingHistoryServiceLocation.CREATOR);
    }

    private String custNbr;

    private String acctNbr;

    private Long billingDateTimestamp;

    private BigDecimal originalBillAmount;

    private String pdfBillUrl;

    private BigDecimal totalAdjustments;

    /**
     * Starts empty, so JSON without adjustments still gives an empty list instead of null.
     */
    private List<BillingHistoryAdjustment> billingHistoryAdjustments = new ArrayList<>();

    private BigDecimal adjustedBillAmount;

    private boolean billInsertsExist;

    /**
     * Read from the JSON key "billPeriod".
     */
    @SerializedName("billPeriod")
    private BillingHistoryPeriod billingHistoryPeriod;

    /**
     * Read from the JSON key "servLocs"; starts as an empty list.
     */
    @SerializedName("servLocs")
    private List<BillingHistoryServiceLocation> serviceLocations = new ArrayList<>();

    /**
     * Read from "showViewBillLink" and defaults to true when the key is missing.
     */
    @SerializedName("showViewBillLink")
    private boolean showViewBillExists = true;

    /**
     * @return the custNbr
     */
    public String getCustNbr() {
        return this.custNbr;
    }
    /**
     * @param custNbr the custNbr to set
     */
    public void setCustNbr(String custNbr) {
        this.custNbr = custNbr;
    }
    /**
     * @return the acctNbr
     */
    public String getAcctNbr() {
        return this.acctNbr;
    }
    /**
     * @param acctNbr the acctNbr to set
     */
    public void setAcctNbr(String acctNbr) {
        this.acctNbr = acctNbr;
    }
    /**
     * @return the billingDateTimestamp
     */
    public Long getBillingDateTimestamp() {
        return this.billingDateTimestamp;
    }
    /**
     * @param billingDateTimestamp the billingDateTimestamp to set
     */
    public void setBillingDateTimestamp(Long billingDateTimestamp) {
        this.billingDateTimestamp = billingDateTimestamp;
    }
    /**
     * @return the originalBillAmount
     */
    public BigDecimal getOriginalBillAmount() {
        return this.originalBillAmount;
    }
    /**
     * @param originalBillAmount the originalBillAmount to set
     */
    public void setOriginalBillAmount(BigDecimal originalBillAmount) {
        this.originalBillAmount = originalBillAmount;
    }
    /**
     * @return the pdfBillUrl
     */
    public String getPdfBillUrl() {
        return this.pdfBillUrl;
    }
    /**
     * @param pdfBillUrl the pdfBillUrl to set
     */
    public void setPdfBillUrl(String pdfBillUrl) {
        this.pdfBillUrl = pdfBillUrl;
    }
    /**
     * @return the totalAdjustments
     */
    public BigDecimal getTotalAdjustments() {
        return this.totalAdjustments;
    }
    /**
     * @param totalAdjustments the totalAdjustments to set
     */
    public void setTotalAdjustments(BigDecimal totalAdjustments) {
        this.totalAdjustments = totalAdjustments;
    }
    /**
     * @return the billingHistoryAdjustments
     */
    public List<BillingHistoryAdjustment> getBillingHistoryAdjustments() {
        return billingHistoryAdjustments;
    }
    /**
     * @param billingHistoryAdjustments the billingHistoryAdjustments to set
     */
    public void setBillingHistoryAdjustments(List<BillingHistoryAdjustment> billingHistoryAdjustments) {
        this.billingHistoryAdjustments = billingHistoryAdjustments;
    }
    /**
     * @return the adjustedBillAmount
     */
    public BigDecimal getAdjustedBillAmount() {
        return this.adjustedBillAmount;
    }
    /**
     * @param adjustedBillAmount the adjustedBillAmount to set
     */
    public void setAdjustedBillAmount(BigDecimal adjustedBillAmount) {
        this.adjustedBillAmount = adjustedBillAmount;
    }
    /**
     * @return the billInsertsExist
     */
    public boolean getBillInsertsExist() {
        return this.billInsertsExist;
    }
    /**
     * @param billInsertsExist the billInsertsExist to set
     */
    public void setBillInsertsExist(boolean billInsertsExist) {
        this.billInsertsExist = billInsertsExist;
    }

    public boolean showViewBillExists() {
        return showViewBillExists;
    }

    public void setShowViewBillExists(boolean showViewBillLink) {
        this.showViewBillExists = showViewBillLink;
    }

    public BillingHistoryPeriod getBillingHistoryPeriod() {
        return billingHistoryPeriod;
    }

    public void setBillingHistoryPeriod(BillingHistoryPeriod billingHistoryPeriod) {
        this.billingHistoryPeriod = billingHistoryPeriod;
    }

    public List<BillingHistoryServiceLocation> getServiceLocations() {
        return serviceLocations;
    }

    public void setServiceLocations(List<BillingHistoryServiceLocation> serviceLocations) {
        this.serviceLocations = serviceLocations;
    }

    @Override
    public int compareTo(BillingHistoryOverview o) {
        // Equal timestamps compare as 0.
        if(this.billingDateTimestamp.equals(o.billingDateTimestamp)) {
            return 0;
        } else {
            // A later timestamp returns -1 and sorts first; e.g. 2000 against 1000 gives -1, so
            // sorting puts the newest bill first.
            return this.billingDateTimestamp > o.billingDateTimestamp ? -1 : 1;
        }
    }
}
