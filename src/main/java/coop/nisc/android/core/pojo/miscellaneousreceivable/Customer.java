/*
 * A parcelable customer with an id, a name, its account ids and its invoices. writeToParcel writes
 * these four in order. The Parcel constructor, reached through CREATOR, reads them back in that
 * order and rebuilds each invoice with Invoice.CREATOR.
 */
package coop.nisc.android.core.pojo.miscellaneousreceivable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A miscellaneous-receivable customer: its account ids and open invoices. */
public class Customer implements Parcelable {
    private String id;
    private String name;
    /**
     * The lists start empty and non-null because the Parcel constructor reads into them in place.
     */
    private List<String> accountIds = new ArrayList<>();
    private List<Invoice> invoices = new ArrayList<>();

    Customer() {
    }

    Customer(Parcel in) {
        id = in.readString();
        name = in.readString();
        // readStringList and readTypedList fill the list passed in, so these calls rely on the
        // field initializers having run first.
        in.readStringList(accountIds);
        in.readTypedList(invoices, Invoice.CREATOR);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getAccountIds() {
        return accountIds;
    }

    public List<Invoice> getInvoices() {
        return invoices;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // Writes the lists after the strings; the constructor must follow this order.
        dest.writeStringList(accountIds);
        dest.writeTypedList(invoices);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };
}
