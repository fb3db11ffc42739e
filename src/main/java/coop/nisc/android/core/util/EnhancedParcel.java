package coop.nisc.android.core.util;

import android.os.Parcel;

import java.math.BigDecimal;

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

    public void writeNullableLong(Long value) {
        writeBoolean(value != null);
        if (value != null) {
            parcel.writeLong(value);
        }
    }

    public Long readNullableLong() {
        return readBoolean() ? parcel.readLong() : null;
    }

    /** Written as its text, or null. */
    public void writeBigDecimal(BigDecimal value) {
        parcel.writeString(value == null ? null : value.toString());
    }

    public BigDecimal readBigDecimal() {
        String text = parcel.readString();
        return text == null ? null : new BigDecimal(text);
    }
}
