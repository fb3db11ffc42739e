/*
 * An immutable account number and code pair that travels through a Parcel. writeToParcel writes
 * the number, then the code. CREATOR rebuilds the object by passing readLong and readString
 * straight to the public constructor.
 */
package coop.nisc.android.core.pojo.bill;

import android.os.Parcel;
import android.os.Parcelable;

/** A rate class of an account that the round-up program accepts. */
public class ClassCode implements Parcelable {
    private final long acctNbr;
    private final String code;

    public ClassCode(long acctNbr, String code) {
        this.acctNbr = acctNbr;
        this.code = code;
    }

    public long getAcctNbr() {
        return acctNbr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(acctNbr);
        dest.writeString(code);
    }

    public static final Creator<ClassCode> CREATOR = new Creator<ClassCode>() {
        @Override
        public ClassCode createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so readLong runs before readString, matching
            // the write order.
            return new ClassCode(in.readLong(), in.readString());
        }

        @Override
        public ClassCode[] newArray(int size) {
            return new ClassCode[size];
        }
    };
}
