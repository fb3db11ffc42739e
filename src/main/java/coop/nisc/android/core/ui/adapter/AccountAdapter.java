/*
 * Shows accounts in groups for list views, with each header row being one of GroupedAdapter's
 * String items. getView inflates a header for a String; for anything else it inflates an account
 * row and hands it to bindRow, which subclasses override to choose the detail text and check box
 * state. bindAccount fills the shared row layout. extensionOf looks up a payment extension by
 * account number for subclasses.
 */
package coop.nisc.android.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.payment.PaymentExtension;
import coop.nisc.android.core.pojo.utility.CoopSettings;
import coop.nisc.android.core.ui.widget.CustomCheckBox;
import coop.nisc.android.core.util.UtilAccount;

import java.util.List;

/** Accounts in groups, each group under a header row with its customer's name; subclasses choose what a row shows. */
public class AccountAdapter extends GroupedAdapter {
    protected final Context context;
    protected final CoopSettings settings;

    public AccountAdapter(Context context, CoopSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows are the String items that GroupedAdapter returns, so they get view type 0
        // and every other item gets 1, within the two types that getViewTypeCount declares.
        return getItem(position) instanceof String ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // A header row cannot be tapped or selected; only entry rows can.
        return !(getItem(position) instanceof String);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on each call, and convertView is not used.
        Object item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (item instanceof String) {
            TextView header = (TextView) inflater.inflate(R.layout.list_header_billable, parent, false);
            header.setText((String) item);
            return header;
        }
        View row = inflater.inflate(R.layout.list_item_account, parent, false);
        bindRow(item, row);
        return row;
    }

    /** Shows the account's number, service and address. */
    protected void bindRow(Object item, View row) {
        // The null checkable hides the check box, so a plain account row shows no box.
        bindAccount(row, (Account) item, UtilAccount.buildAddress((Account) item), null, false);
    }

    /** Fills a row; a null checkable hides the check box, else it shows, enabled as given. */
    protected void bindAccount(View row, Account account, String detail, Boolean checkable, boolean checked) {
        ((TextView) row.findViewById(R.id.account_title)).setText(account.getSummary().getId().getAcctNbr() + " \u2014 " + account.getSummary().getProviderDesc());
        ((TextView) row.findViewById(R.id.account_detail)).setText(detail);
        CustomCheckBox box = row.findViewById(R.id.copy_checkbox);
        box.setVisibility(checkable == null ? View.GONE : View.VISIBLE);
        // The Boolean is unboxed only after the null test, so a hidden box is also disabled.
        box.setEnabled(checkable != null && checkable);
        // The checked state is set even when the box is hidden, so a recycled box cannot keep an
        // older tick.
        box.setChecked(checked);
    }

    /** The extension of the account, if the list has one. */
    protected static PaymentExtension extensionOf(Account account, List<PaymentExtension> extensions) {
        if (extensions != null) {
            for (PaymentExtension extension : extensions) {
                // Numbers are compared as text: an acctNbr of 1234 matches an extension whose
                // account number is "1234", and the first match in list order is returned.
                if (String.valueOf(account.getSummary().getId().getAcctNbr()).equals(extension.getAccountNumber())) {
                    return extension;
                }
            }
        }
        // Null when the list is null or no extension carries the account's number.
        return null;
    }
}
