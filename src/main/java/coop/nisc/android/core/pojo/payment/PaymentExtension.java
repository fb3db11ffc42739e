/*
 * Describes a due-date extension as an account number, date and list of installments, and parcels
 * itself by Java serialisation: writeToParcel writes the whole object with writeSerializable and
 * CREATOR casts readSerializable back. This holds only while every field, each
 * PaymentExtensionInstallment included, stays Serializable.
 */
package coop.nisc.android.core.pojo.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** An extension of an account's payment due date granted by the co-op. */
public class PaymentExtension implements Parcelable, Serializable {
    public static final Creator<PaymentExtension> CREATOR = new Creator<PaymentExtension>() {
        @Override
        public PaymentExtension createFromParcel(Parcel source) {
            // The cast assumes the parcel holds a PaymentExtension written by writeToParcel below;
            // any other serialised type throws ClassCastException.
            return (PaymentExtension) source.readSerializable();
        }

        @Override
        public PaymentExtension[] newArray(int size) {
            return new PaymentExtension[size];
        }
    };
    private String accountNumber;
    private String extensionDate;
    /**
     * Starts empty rather than null, so a new instance's installments can be iterated at once;
     * setInstallments can still put null here.
     */
    private List<PaymentExtensionInstallment> installments = new ArrayList<>();

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public List<PaymentExtensionInstallment> getInstallments() {
        return installments;
    }

    public void setInstallments(List<PaymentExtensionInstallment> installments) {
        this.installments = installments;
    }

    public String getExtensionDate() {
        return extensionDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
