/*
 * Lists billable entries in customer groups for a bill-pay list. getItemOrNull separates Billable
 * entries from String headers and guards the position range, and the view type and enabled state
 * both use it. getView chooses the title, detail, amount due and payment-extension tag in one of
 * three branches: a receivable account, an invoice, or a miscellaneous customer. The constructor
 * flags then decide which of these show and whether rows respond to taps.
 */
package coop.nisc.android.core.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.account.AccountType;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Customer;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Invoice;
import coop.nisc.android.core.pojo.payment.PaymentExtension;
import coop.nisc.android.core.pojo.utility.CoopSettings;
import coop.nisc.android.core.util.UtilAccount;
import coop.nisc.android.core.util.UtilCurrency;
import coop.nisc.android.core.util.UtilDate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Billable entries in groups, each group under a header row with its customer's name. */
public class BillableAdapter extends GroupedAdapter {
    private final Activity context;
    private final List<PaymentExtension> extensions;
    private final boolean showPaymentExtensions;
    /**
     * When false, every row is disabled, whatever its kind.
     */
    private final boolean isEnabled;
    private final boolean showDueAmounts;
    private final boolean rollUpInvoices;
    private final boolean showTags;
    private final boolean showOnlyAccountNumberAndAddress;
    private final boolean overrideAccountMessage;

    public BillableAdapter(Activity context, CoopSettings settings, ArrayList<PaymentExtension> extensions, boolean showPaymentExtensions,
                           boolean isEnabled, boolean showDueAmounts, boolean rollUpInvoices, boolean showTags,
                           boolean showOnlyAccountNumberAndAddress, boolean overrideAccountMessage) {
        this.context = context;
        // A null list becomes empty, so the tag loop in getView needs no null test.
        this.extensions = extensions == null ? new ArrayList<PaymentExtension>() : extensions;
        this.showPaymentExtensions = showPaymentExtensions;
        this.isEnabled = isEnabled;
        this.showDueAmounts = showDueAmounts;
        this.rollUpInvoices = rollUpInvoices;
        this.showTags = showTags;
        this.showOnlyAccountNumberAndAddress = showOnlyAccountNumberAndAddress;
        this.overrideAccountMessage = overrideAccountMessage;
    }

    /** The Billable at the position, or null for a header row or a position past the end. */
    public Object getItemOrNull(int position) {
        // Positions outside zero to getCount minus one give null before getItem is asked, and
        // header Strings are filtered out after.
        Object item = position >= 0 && position < getCount() ? getItem(position) : null;
        return item instanceof Billable ? item : null;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemOrNull(position) == null ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Both the adapter-wide flag and a real entry are required.
        return isEnabled && getItemOrNull(position) != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Billable billable = (Billable) getItemOrNull(position);
        if (billable == null) {
            TextView header = (TextView) context.getLayoutInflater().inflate(R.layout.list_header_billable, parent, false);
            header.setText((String) getItem(position));
            return header;
        }
        View row = context.getLayoutInflater().inflate(R.layout.list_item_billable, parent, false);
        String title;
        String detail;
        BigDecimal due;
        String tag = null;
        // Type is checked first, so an account entry never reaches the invoice branch, even though
        // invoice entries are also built with a customer.
        if (billable.getType() == AccountType.ACCOUNTS_RECEIVABLE) {
            Account account = billable.getAccountsReceivableAccount();
            String number = String.valueOf(account.getSummary().getId().getAcctNbr());
            String message = UtilAccount.buildAccountMessage(account);
            // In the short form, the title is only the number, without the provider description.
            title = showOnlyAccountNumberAndAddress ? number : number + " \u2014 " + account.getSummary().getProviderDesc();
            // The address is used when the override flag is set or no account message exists;
            // otherwise the message is shown.
            detail = overrideAccountMessage || message == null ? UtilAccount.buildAddress(account) : message;
            due = account.getSummary().getTotalAmtDue();
            // Any extension with this number sets the tag, and further matches only set the same
            // text again.
            for (PaymentExtension extension : extensions) {
                if (number.equals(extension.getAccountNumber())) {
                    tag = context.getString(R.string.bill_pay_tag_payment_extension);
                }
            }
        } else if (billable.getInvoice() != null) {
            Invoice invoice = billable.getInvoice();
            // With roll-up, an invoice row is titled by its account id instead of the invoice
            // number.
            title = rollUpInvoices ? invoice.getAccountId() : context.getString(R.string.bill_pay_text_invoice, invoice.getInvoiceNbr());
            // The due date uses the app's default date format.
            detail = context.getString(R.string.bill_pay_text_due_on, UtilDate.getDefaultDateInstance().format(invoice.getDueOn()));
            due = invoice.getBalanceDue();
        } else {
            // The miscellaneous customer branch: the title is the entry's account id if it has
            // one, else the customer's name.
            Customer customer = billable.getMiscellaneousReceivableCustomer();
            title = billable.getMiscellaneousReceivableAccountID() != null ? billable.getMiscellaneousReceivableAccountID() : customer.getName();
            detail = customer.getName();
            due = BigDecimal.ZERO;
            // Invoices are summed in this loop. If the title is the customer's name, every invoice
            // counts; otherwise only invoices with the same account id count. For invoices A of
            // 10.00 and B of 5.00, an entry for "A" shows 10.00 and an entry with no id shows
            // 15.00.
            for (Invoice invoice : customer.getInvoices()) {
                if (title.equals(customer.getName()) || title.equals(invoice.getAccountId())) {
                    due = due.add(invoice.getBalanceDue());
                }
            }
        }
        ((TextView) row.findViewById(R.id.billable_title)).setText(title);
        ((TextView) row.findViewById(R.id.billable_detail)).setText(detail);
        TextView amount = row.findViewById(R.id.billable_amount);
        amount.setText(UtilCurrency.formatCurrency(due));
        // The amount is shown only when due amounts are asked for and the short number-and-address
        // form is off.
        amount.setVisibility(showDueAmounts && !showOnlyAccountNumberAndAddress ? View.VISIBLE : View.GONE);
        TextView tagView = row.findViewById(R.id.billable_tag);
        tagView.setText(tag);
        // A tag is shown only when tags and payment extensions are both switched on and this row
        // has one.
        tagView.setVisibility(showTags && showPaymentExtensions && tag != null ? View.VISIBLE : View.GONE);
        // Matches isEnabled, so a disabled list also draws its rows as disabled.
        row.setEnabled(isEnabled);
        return row;
    }

    /** One entry of the list: a receivable account, an invoice, or a miscellaneous customer (or one of its account ids). */
    public static class Billable {
        /**
         * Fixed by the constructor used: ACCOUNTS_RECEIVABLE for an Account,
         * MISCELLANEOUS_RECEIVABLE for any Customer form.
         */
        private final AccountType type;
        private Account account;
        private Customer customer;
        private Invoice invoice;
        private String accountId;

        public Billable(Account account) {
            this.type = AccountType.ACCOUNTS_RECEIVABLE;
            this.account = account;
        }

        public Billable(Customer customer) {
            this.type = AccountType.MISCELLANEOUS_RECEIVABLE;
            this.customer = customer;
        }

        public Billable(Customer customer, String accountId) {
            this(customer);
            this.accountId = accountId;
        }

        /**
         * Chains through the customer constructors, so an invoice entry is of the miscellaneous
         * type, carries the invoice's account id and also holds the invoice.
         */
        public Billable(Invoice invoice, Customer customer) {
            this(customer, invoice.getAccountId());
            this.invoice = invoice;
        }

        public AccountType getType() {
            return type;
        }

        public Account getAccountsReceivableAccount() {
            return account;
        }

        public Customer getMiscellaneousReceivableCustomer() {
            return customer;
        }

        public Invoice getInvoice() {
            return invoice;
        }

        public String getMiscellaneousReceivableAccountID() {
            return accountId;
        }

        public String getCustomerName() {
            // A receivable entry takes the name from the account detail; every other entry takes
            // it from the customer.
            return account != null ? account.getDetail().getCustName() : customer.getName();
        }
    }
}
