/*
 * A parcelable bill adjustment holding a description and an amount. writeToParcel writes the
 * description, then the amount through an EnhancedParcel wrapper. The package-private Parcel
 * constructor, reached through CREATOR, reads them back in that order.
 */
package coop.nisc.android.core.pojo.bill;

import android.os.Parcel;
import android.os.Parcelable;

import coop.nisc.android.core.util.EnhancedParcel;

import java.math.BigDecimal;

/** One adjustment made to a bill after it was issued. */
public class BillingHistoryAdjustment implements Parcelable {
    private String description;
    private BigDecimal amount;

    public BillingHistoryAdjustment() {
    }

    BillingHistoryAdjustment(Parcel in) {
        description = in.readString();
        // Must read after the string, matching writeToParcel; reading in another order would mix
        // the fields.
        amount = new EnhancedParcel(in).readBigDecimal();
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        new EnhancedParcel(dest).writeBigDecimal(amount);
    }

    @Override
    public int describeContents() {
        // Zero, because the object carries no file descriptors.
        return 0;
    }

    public static final Creator<BillingHistoryAdjustment> CREATOR = new Creator<BillingHistoryAdjustment>() {
        @Override
        public BillingHistoryAdjustment createFromParcel(Parcel in) {
            return new BillingHistoryAdjustment(in);
        }

        @Override
        public BillingHistoryAdjustment[] newArray(int size) {
            return new BillingHistoryAdjustment[size];
        }
    };
}
