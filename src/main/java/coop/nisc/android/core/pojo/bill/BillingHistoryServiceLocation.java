/*
 * A parcelable address and service string for one location on a bill. writeToParcel writes the
 * address, then the service. The Parcel constructor that CREATOR calls reads them in the same
 * order, since the parcel holds values by position, not by name.
 */
package coop.nisc.android.core.pojo.bill;

import android.os.Parcel;
import android.os.Parcelable;

/** A service location billed on a bill. */
public class BillingHistoryServiceLocation implements Parcelable {
    private String address;
    private String service;

    public BillingHistoryServiceLocation() {
    }

    BillingHistoryServiceLocation(Parcel in) {
        // Address first: both fields are strings, so a changed order would swap them silently
        // rather than fail.
        address = in.readString();
        service = in.readString();
    }

    public String getAddress() {
        return address;
    }

    public String getService() {
        return service;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(service);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BillingHistoryServiceLocation> CREATOR = new Creator<BillingHistoryServiceLocation>() {
        @Override
        public BillingHistoryServiceLocation createFromParcel(Parcel in) {
            return new BillingHistoryServiceLocation(in);
        }

        @Override
        public BillingHistoryServiceLocation[] newArray(int size) {
            return new BillingHistoryServiceLocation[size];
        }
    };
}
