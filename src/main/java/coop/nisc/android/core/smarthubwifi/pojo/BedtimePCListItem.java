/*
 * A Room row of table "bedtime_pc" that is also Parcelable, so a schedule can travel in an intent
 * or bundle. Room uses the no-argument constructor, because @Ignore hides the five-argument one,
 * which the parcel creator uses. writeToParcel and createFromParcel must keep the same order: id,
 * MAC address, start, end, enabled.
 */
package coop.nisc.android.core.smarthubwifi.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/** A bedtime (parental-control) schedule of one connected device: no Wi-Fi from start to end time. */
@Entity(tableName = "bedtime_pc")
public class BedtimePCListItem implements Parcelable {
    /** The row id; 0 until the schedule is stored. */
    @PrimaryKey(autoGenerate = true)
    public long id;
    @NonNull
    public String macAddr = "";
    public String startTime;
    public String endTime;
    public boolean enabled;

    public BedtimePCListItem() {
    }

    @Ignore
    public BedtimePCListItem(long id, @NonNull String macAddr, String startTime, String endTime, boolean enabled) {
        this.id = id;
        this.macAddr = macAddr;
        this.startTime = startTime;
        this.endTime = endTime;
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(macAddr);
        dest.writeString(startTime);
        dest.writeString(endTime);
        // The flag travels as an int, 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(enabled ? 1 : 0);
    }

    public static final Creator<BedtimePCListItem> CREATOR = new Creator<BedtimePCListItem>() {
        @Override
        public BedtimePCListItem createFromParcel(Parcel in) {
            return new BedtimePCListItem(in.readLong(), in.readString(), in.readString(), in.readString(), in.readInt() == 1);
        }

        @Override
        public BedtimePCListItem[] newArray(int size) {
            return new BedtimePCListItem[size];
        }
    };
}
