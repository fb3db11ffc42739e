/*
 * Wraps one epoch-millisecond timestamp, parcelled as a single long and rebuilt through the
 * constructor.
 */
package coop.nisc.android.core.pojo.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/** The day a payment is scheduled for (epoch milliseconds). */
public class ScheduledDate implements Parcelable {
    private final long date;

    public ScheduledDate(long date) {
        this.date = date;
    }

    /**
     * Returns a new Date on each call, so callers cannot change the stored value through it.
     */
    public Date asDate() {
        return new Date(date);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads exactly this one long, so the two must change together.
        dest.writeLong(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScheduledDate> CREATOR = new Creator<ScheduledDate>() {
        @Override
        public ScheduledDate createFromParcel(Parcel in) {
            return new ScheduledDate(in.readLong());
        }

        @Override
        public ScheduledDate[] newArray(int size) {
            return new ScheduledDate[size];
        }
    };
}
