/*
 * Account rows for copying or cancelling auto-pay, where each item is an AccountAndPayment rather
 * than a bare Account. bindRow works out whether the account's recurring method is active, builds
 * the detail text and adds an extension line if asked, then decides whether the box may be ticked.
 * AccountAndPayment carries the row's state and is Parcelable, so a list of them can be passed in
 * a Bundle or Intent.
 */
package coop.nisc.android.core.ui.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.payment.NiscEAcct;
import coop.nisc.android.core.pojo.payment.PaymentExtension;
import coop.nisc.android.core.pojo.utility.CoopSettings;
import coop.nisc.android.core.util.UtilAccount;

import java.util.ArrayList;

/**
 * Accounts to copy an auto-pay method to, or to cancel auto-pay on. A row can be ticked when the
 * method can become the account's auto-pay (copy), or when the account has an auto-pay (cancel).
 */
public class AccountAndPaymentAdapter extends AccountAdapter {
    /**
     * May be null; extensionOf then finds nothing and no extension line is added.
     */
    private final ArrayList<PaymentExtension> paymentExtensions;
    private final boolean showPaymentExtensions;

    public AccountAndPaymentAdapter(Context context, CoopSettings settings, ArrayList<PaymentExtension> paymentExtensions, boolean showPaymentExtensions) {
        super(context, settings);
        this.paymentExtensions = paymentExtensions;
        this.showPaymentExtensions = showPaymentExtensions;
    }

    @Override
    protected void bindRow(Object item, View row) {
        // The cast holds only because the groups given to addGroup hold AccountAndPayment entries.
        AccountAndPayment entry = (AccountAndPayment) item;
        NiscEAcct current = entry.account.getSummary().getRecurringPaymentMethod();
        // Auto-pay counts as on only when a recurring method exists and has no cancel date; a
        // cancelled method reads as off.
        boolean hasAutoPay = current != null && current.getCancelDate() == null;
        String detail = context.getString(hasAutoPay ? R.string.auto_pay_row_on : R.string.auto_pay_row_off);
        PaymentExtension extension = extensionOf(entry.account, paymentExtensions);
        // The extension line is added below the auto-pay text, and only when both the flag is set
        // and an extension exists for this account.
        if (showPaymentExtensions && extension != null) {
            detail += "\n" + context.getString(R.string.payment_extension_row_extended, extension.getExtensionDate());
        }
        // For a cancel row, only an account with active auto-pay can be ticked. For a copy row,
        // UtilAccount decides whether the method being copied can serve this account.
        boolean checkable = entry.isCancel ? hasAutoPay : UtilAccount.canUsePaymentMethod(entry.account, entry.paymentMethod);
        // A primitive boolean is boxed into a non-null Boolean, so the box is always shown here,
        // either enabled or disabled.
        bindAccount(row, entry.account, detail, checkable, entry.isChecked);
    }

    /** An account with the auto-pay method being copied or cancelled. */
    public static class AccountAndPayment implements Parcelable {
        private final Account account;
        private final NiscEAcct paymentMethod;
        /**
         * This is the tick state the row is drawn with; the adapter never changes it.
         */
        private final boolean isChecked;
        private final boolean isCancel;

        public AccountAndPayment(Account account, NiscEAcct paymentMethod, boolean isChecked, boolean isCancel) {
            this.account = account;
            this.paymentMethod = paymentMethod;
            this.isChecked = isChecked;
            this.isCancel = isCancel;
        }

        public Account getAccount() {
            return account;
        }

        @Override
        public int describeContents() {
            // Zero, because no field holds a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in CREATOR: account, method, then the
            // two flags as 1 or 0.
            dest.writeParcelable(account, flags);
            dest.writeParcelable(paymentMethod, flags);
            dest.writeInt(isChecked ? 1 : 0);
            dest.writeInt(isCancel ? 1 : 0);
        }

        public static final Creator<AccountAndPayment> CREATOR = new Creator<AccountAndPayment>() {
            @Override
            public AccountAndPayment createFromParcel(Parcel in) {
                // Java evaluates arguments left to right, so the first readInt becomes isChecked
                // and the second becomes isCancel, in the order they were written.
                return new AccountAndPayment(in.readParcelable(Account.class.getClassLoader()), in.readParcelable(NiscEAcct.class.getClassLoader()),
                        in.readInt() == 1, in.readInt() == 1);
            }

            @Override
            public AccountAndPayment[] newArray(int size) {
                // Required by Parcelable.Creator for building arrays of this type.
                return new AccountAndPayment[size];
            }
        };
    }
}
