/*
 * Reports a problem at a service location: account, location, description and reporter name come
 * from the constructor, and a contact number and callback request can be set later. Parcelling
 * goes through Java serialisation of the whole object, so CREATOR gets back exactly the fields
 * writeToParcel wrote.
 */
package coop.nisc.android.core.pojo.trouble;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** A problem reported at a service location, with the reporter's contact preferences. */
public class TroubleTicket implements Parcelable, Serializable {
    public static final Creator<TroubleTicket> CREATOR = new Creator<TroubleTicket>() {
        @Override
        public TroubleTicket createFromParcel(Parcel source) {
            // Only a TroubleTicket written by writeToParcel can be read here; another serialised
            // class fails the cast.
            return (TroubleTicket) source.readSerializable();
        }

        @Override
        public TroubleTicket[] newArray(int size) {
            return new TroubleTicket[size];
        }
    };
    private Long acctNbr;
    private Long serviceLocation;
    private String problemDescription;
    private String reportByName;
    /**
     * Null until setReportByContactNumber is called, since the constructor does not take it.
     */
    private String reportByContactNumber;
    /**
     * False by default, so a ticket asks for no callback unless the setter is called.
     */
    private boolean requestCallBack;

    public TroubleTicket(Long acctNbr, Long serviceLocation, String problemDescription, String reportByName) {
        this.acctNbr = acctNbr;
        this.serviceLocation = serviceLocation;
        this.problemDescription = problemDescription;
        this.reportByName = reportByName;
    }

    public String getReportByName() {
        return reportByName;
    }

    public void setReportByName(String reportByName) {
        this.reportByName = reportByName;
    }

    public String getReportByContactNumber() {
        return reportByContactNumber;
    }

    public void setReportByContactNumber(String reportByContactNumber) {
        this.reportByContactNumber = reportByContactNumber;
    }

    public boolean getRequestCallBack() {
        return requestCallBack;
    }

    public void setRequestCallBack(boolean requestCallBack) {
        this.requestCallBack = requestCallBack;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the object graph in one call, so new fields need no parcel code but must
        // themselves be Serializable.
        dest.writeSerializable(this);
    }
}
