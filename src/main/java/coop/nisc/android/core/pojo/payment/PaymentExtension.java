package coop.nisc.android.core.pojo.payment;

import android.os.Parcel;
import android.os.Parcelable;

/** A payment extension granted on an account. */
public class PaymentExtension implements Parcelable {
    private String accountNumber;

    public PaymentExtension() {
    }

    PaymentExtension(Parcel in) {
        accountNumber = in.readString();
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentExtension> CREATOR = new Creator<PaymentExtension>() {
        @Override
        public PaymentExtension createFromParcel(Parcel in) {
            return new PaymentExtension(in);
        }

        @Override
        public PaymentExtension[] newArray(int size) {
            return new PaymentExtension[size];
        }
    };
}
