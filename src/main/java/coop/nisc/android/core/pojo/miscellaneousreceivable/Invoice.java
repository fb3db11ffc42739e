/*
 * A parcelable invoice with its number, account id, balance due and a due time stored as epoch
 * milliseconds. writeToParcel writes the two strings, then the balance through an EnhancedParcel
 * wrapper, then the due time. The Parcel constructor reads them in that same order.
 */
package coop.nisc.android.core.pojo.miscellaneousreceivable;

import android.os.Parcel;
import android.os.Parcelable;

import coop.nisc.android.core.util.EnhancedParcel;

import java.math.BigDecimal;
import java.util.Date;

/** A miscellaneous-receivable invoice of a customer; dueOn is epoch milliseconds. */
public class Invoice implements Parcelable {
    private String invoiceNbr;
    private String accountId;
    private BigDecimal balanceDue;
    /**
     * Held as a long, so an unset due time is 0, the epoch start.
     */
    private long dueOn;

    Invoice() {
    }

    Invoice(Parcel in) {
        invoiceNbr = in.readString();
        accountId = in.readString();
        // Read between the strings and the long, as written; the wrapper reads from the same
        // parcel position.
        balanceDue = new EnhancedParcel(in).readBigDecimal();
        dueOn = in.readLong();
    }

    public String getInvoiceNbr() {
        return invoiceNbr;
    }

    public String getAccountId() {
        return accountId;
    }

    public BigDecimal getBalanceDue() {
        return balanceDue;
    }

    public Date getDueOn() {
        // A new Date is made on each call, so changing the returned Date doesn't change the
        // invoice; a dueOn of 86400000 gives one day after the epoch.
        return new Date(dueOn);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(invoiceNbr);
        dest.writeString(accountId);
        new EnhancedParcel(dest).writeBigDecimal(balanceDue);
        dest.writeLong(dueOn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Invoice> CREATOR = new Creator<Invoice>() {
        @Override
        public Invoice createFromParcel(Parcel in) {
            return new Invoice(in);
        }

        @Override
        public Invoice[] newArray(int size) {
            return new Invoice[size];
        }
    };
}
