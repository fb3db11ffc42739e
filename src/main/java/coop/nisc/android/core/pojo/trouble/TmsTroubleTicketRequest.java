/*
 * Carries a new ticket request: account, location, problem type and reporter come from the
 * constructor, plus an optional alternate number and callback flag set afterwards. It parcels
 * itself with Java serialisation, writing the whole object through writeSerializable and casting
 * readSerializable back in CREATOR.
 */
package coop.nisc.android.core.pojo.trouble;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** A request to open a ticket in the trouble management system (TMS). */
public class TmsTroubleTicketRequest implements Parcelable, Serializable {
    public static final Creator<TmsTroubleTicketRequest> CREATOR = new Creator<TmsTroubleTicketRequest>() {
        @Override
        public TmsTroubleTicketRequest createFromParcel(Parcel source) {
            // The cast assumes the parcel was written by writeToParcel below; a different
            // serialised type throws ClassCastException.
            return (TmsTroubleTicketRequest) source.readSerializable();
        }

        @Override
        public TmsTroubleTicketRequest[] newArray(int size) {
            return new TmsTroubleTicketRequest[size];
        }
    };
    private Long account;
    private Long serviceLocation;
    private String problemType;
    private String reportedBy;
    private String alternateCallbackNumber;
    /**
     * Defaults to false, so no callback is asked for unless the setter is called.
     */
    private boolean callbackRequested;

    public TmsTroubleTicketRequest(Long account, Long serviceLocation, String problemType, String reportedBy) {
        this.account = account;
        this.serviceLocation = serviceLocation;
        this.problemType = problemType;
        this.reportedBy = reportedBy;
    }

    public String getReportedBy() {
        return reportedBy;
    }

    public void setReportedBy(String reportedBy) {
        this.reportedBy = reportedBy;
    }

    public String getAlternateCallbackNumber() {
        return alternateCallbackNumber;
    }

    public void setAlternateCallbackNumber(String alternateCallbackNumber) {
        this.alternateCallbackNumber = alternateCallbackNumber;
    }

    public boolean getCallbackRequested() {
        return callbackRequested;
    }

    public void setCallbackRequested(boolean callbackRequested) {
        this.callbackRequested = callbackRequested;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field must stay Serializable for this to work; adding a field that is not makes
        // the write fail.
        dest.writeSerializable(this);
    }
}
