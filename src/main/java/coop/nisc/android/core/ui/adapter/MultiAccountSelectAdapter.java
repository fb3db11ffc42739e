/*
 * Shows accounts as check-box rows for choosing several at once. Each row's detail text is built
 * from flags fixed at construction, and the inherited bindAccount draws the row. The items are
 * AccountAndCheckedStatus pairs, which are Parcelable so the list can be written to and restored
 * from a Bundle.
 */
package coop.nisc.android.core.ui.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.payment.PaymentExtension;
import coop.nisc.android.core.pojo.utility.CoopSettings;
import coop.nisc.android.core.util.UtilAccount;
import coop.nisc.android.core.util.UtilCurrency;

import java.util.ArrayList;

/** Accounts to pick several of, each row with a check box; optionally with amounts due and extension tags. */
public class MultiAccountSelectAdapter extends AccountAdapter {
    /**
     * Searched by extensionOf for each row's account; a match is only shown when both
     * showPaymentExtensions and showTags are set.
     */
    private final ArrayList<PaymentExtension> paymentExtensions;
    private final boolean showPaymentExtensions;
    private final boolean showDueAmounts;
    private final boolean showTags;
    private final boolean isEnabled;
    /**
     * When true, the first detail line is the customer name; when false, it is the account's built
     * address.
     */
    private final boolean rollUpAccounts;

    public MultiAccountSelectAdapter(Context context, CoopSettings settings, ArrayList<PaymentExtension> paymentExtensions, boolean showPaymentExtensions,
                                     boolean showDueAmounts, boolean showTags, boolean isEnabled, boolean rollUpAccounts) {
        super(context, settings);
        this.paymentExtensions = paymentExtensions;
        this.showPaymentExtensions = showPaymentExtensions;
        this.showDueAmounts = showDueAmounts;
        this.showTags = showTags;
        this.isEnabled = isEnabled;
        this.rollUpAccounts = rollUpAccounts;
    }

    @Override
    protected void bindRow(Object item, View row) {
        // Every item handed to this adapter must be an AccountAndCheckedStatus, or this cast
        // throws ClassCastException.
        AccountAndCheckedStatus entry = (AccountAndCheckedStatus) item;
        // Lines are appended in a fixed order: name or address, then the amount due, then the
        // extension note. With all three on, the detail has three lines.
        String detail = rollUpAccounts ? entry.account.getDetail().getCustName() : UtilAccount.buildAddress(entry.account);
        if (showDueAmounts) {
            detail += "\n" + UtilCurrency.formatCurrency(entry.account.getSummary().getTotalAmtDue());
        }
        PaymentExtension extension = extensionOf(entry.account, paymentExtensions);
        // The extension is looked up for every row, but its line is added only when both flags are
        // set and a match was found.
        if (showPaymentExtensions && showTags && extension != null) {
            detail += "\n" + context.getString(R.string.payment_extension_row_extended, extension.getExtensionDate());
        }
        // Both the enabled state and the check state go to the shared binding, so a disabled
        // adapter still shows which rows are ticked.
        bindAccount(row, entry.account, detail, isEnabled, entry.checked);
    }

    /** An account and whether it is ticked. */
    public static class AccountAndCheckedStatus implements Parcelable {
        private final Account account;
        private boolean checked;

        public AccountAndCheckedStatus(Account account) {
            this.account = account;
        }

        public Account getAccount() {
            return account;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The account is written first and the flag second, as an int 1 or 0; createFromParcel
            // reads them back in the same order, so the two must change together.
            dest.writeParcelable(account, flags);
            dest.writeInt(checked ? 1 : 0);
        }

        public static final Creator<AccountAndCheckedStatus> CREATOR = new Creator<AccountAndCheckedStatus>() {
            @Override
            public AccountAndCheckedStatus createFromParcel(Parcel in) {
                AccountAndCheckedStatus status = new AccountAndCheckedStatus(in.readParcelable(Account.class.getClassLoader()));
                // Any value other than 1 reads back as unchecked.
                status.checked = in.readInt() == 1;
                return status;
            }

            @Override
            public AccountAndCheckedStatus[] newArray(int size) {
                return new AccountAndCheckedStatus[size];
            }
        };
    }
}
