/*
 * Account rows whose detail text tells their payment-extension state. bindRow first looks for an
 * extension of the account and, if extensions are shown, gives its date. Otherwise it asks
 * isEligible, which looks for the account number in a list of eligible numbers. No row has a check
 * box.
 */
package coop.nisc.android.core.ui.adapter;

import android.content.Context;
import android.view.View;

import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.payment.PaymentExtension;
import coop.nisc.android.core.pojo.utility.CoopSettings;

import java.util.ArrayList;

/** Accounts with their payment-extension state: extended to a date, eligible to ask for one, or neither. */
public class AccountPaymentExtensionAdapter extends AccountAdapter {
    private final ArrayList<PaymentExtension> paymentExtensions;
    private final boolean showPaymentExtensions;
    /**
     * Account numbers held as strings; isEligible compares against these.
     */
    private final ArrayList<String> eligibleAccounts;

    public AccountPaymentExtensionAdapter(Context context, CoopSettings settings, ArrayList<PaymentExtension> paymentExtensions,
                                          boolean showPaymentExtensions, ArrayList<String> eligibleAccounts) {
        super(context, settings);
        this.paymentExtensions = paymentExtensions;
        this.showPaymentExtensions = showPaymentExtensions;
        this.eligibleAccounts = eligibleAccounts;
    }

    public boolean isEligible(Account account) {
        // The number is turned into text with String.valueOf so it can match entries in the String
        // list; a null list would throw here.
        return eligibleAccounts.contains(String.valueOf(account.getSummary().getId().getAcctNbr()));
    }

    @Override
    protected void bindRow(Object item, View row) {
        Account account = (Account) item;
        PaymentExtension extension = extensionOf(account, paymentExtensions);
        String detail;
        // A date shown for an existing extension takes precedence over the eligibility text.
        if (showPaymentExtensions && extension != null) {
            detail = context.getString(R.string.payment_extension_row_extended, extension.getExtensionDate());
        } else {
            detail = context.getString(isEligible(account) ? R.string.payment_extension_row_eligible : R.string.payment_extension_row_not_eligible);
        }
        // A null checkable hides the check box.
        bindAccount(row, account, detail, null, false);
    }
}
