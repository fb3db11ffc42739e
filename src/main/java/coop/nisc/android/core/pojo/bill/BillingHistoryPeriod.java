/*
 * A parcelable pair of epoch-millisecond start and end dates for a billing period. Both are
 * written, start first, through one EnhancedParcel wrapper using its nullable-long methods. The
 * Parcel constructor, reached through CREATOR, reads them back in the same order.
 */
package coop.nisc.android.core.pojo.bill;

import android.os.Parcel;
import android.os.Parcelable;

import coop.nisc.android.core.util.EnhancedParcel;

/** The days a bill covers (epoch milliseconds). */
public class BillingHistoryPeriod implements Parcelable {
    private Long startDate;
    private Long endDate;

    public BillingHistoryPeriod() {
    }

    BillingHistoryPeriod(Parcel in) {
        EnhancedParcel parcel = new EnhancedParcel(in);
        // Start before end, as writeToParcel writes them; swapping the two would flip the period.
        startDate = parcel.readNullableLong();
        endDate = parcel.readNullableLong();
    }

    public Long getStartDate() {
        return startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One wrapper around dest serves both writes.
        EnhancedParcel parcel = new EnhancedParcel(dest);
        parcel.writeNullableLong(startDate);
        parcel.writeNullableLong(endDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BillingHistoryPeriod> CREATOR = new Creator<BillingHistoryPeriod>() {
        @Override
        public BillingHistoryPeriod createFromParcel(Parcel in) {
            return new BillingHistoryPeriod(in);
        }

        @Override
        public BillingHistoryPeriod[] newArray(int size) {
            return new BillingHistoryPeriod[size];
        }
    };
}
