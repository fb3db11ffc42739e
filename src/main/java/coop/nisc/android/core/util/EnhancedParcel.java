package coop.nisc.android.core.util;

import android.os.Parcel;

/** A Parcel with booleans written as ints, in the order they are read back. */
public class EnhancedParcel {
    private final Parcel parcel;

    public EnhancedParcel(Parcel parcel) {
        this.parcel = parcel;
    }

    public boolean readBoolean() {
        return parcel.readInt() != 0;
    }

    public void writeBoolean(boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
