/*
 * Describes a meter the member reads, with its last and present readings, and parcels itself field
 * by field. writeToParcel and createFromParcel must use the same order: account, meter, last
 * reading, present reading, user id. Only userId has a setter.
 */
package coop.nisc.android.core.pojo.reading;

import android.os.Parcel;
import android.os.Parcelable;

/** A meter whose readings the member may enter, with its last reading and any reading entered this period. */
public class ConsumerReadMeterSummary implements Parcelable {
    private Long acctNbr;
    private String meterNbr;
    private Long lastReading;
    private Long presentReading;
    private String userId;

    public Long getAcctNbr() {
        return acctNbr;
    }

    public String getMeterNbr() {
        return meterNbr;
    }

    public Long getLastReading() {
        return lastReading;
    }

    public Long getPresentReading() {
        return presentReading;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null Long survives the trip, which
        // writeLong with its primitive argument would not allow.
        dest.writeValue(acctNbr);
        dest.writeString(meterNbr);
        dest.writeValue(lastReading);
        dest.writeValue(presentReading);
        dest.writeString(userId);
    }

    public static final Creator<ConsumerReadMeterSummary> CREATOR = new Creator<ConsumerReadMeterSummary>() {
        @Override
        public ConsumerReadMeterSummary createFromParcel(Parcel in) {
            ConsumerReadMeterSummary summary = new ConsumerReadMeterSummary();
            // Any loader reaches java.lang.Long, so this one serves for all three boxed readings.
            ClassLoader loader = Long.class.getClassLoader();
            // The casts hold only because the matching writeValue calls wrote Longs or null;
            // reordering either side mixes up the fields.
            summary.acctNbr = (Long) in.readValue(loader);
            summary.meterNbr = in.readString();
            summary.lastReading = (Long) in.readValue(loader);
            summary.presentReading = (Long) in.readValue(loader);
            summary.userId = in.readString();
            return summary;
        }

        @Override
        public ConsumerReadMeterSummary[] newArray(int size) {
            return new ConsumerReadMeterSummary[size];
        }
    };
}
