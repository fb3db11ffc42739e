/*
 * Shows a BillableListFragment built from the two list extras, and ends with RESULT_OK carrying
 * whichever account or invoice the fragment reports. The screen finishes right after setting the
 * result.
 */
package coop.nisc.android.core.ui.activity;

import android.content.Intent;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Customer;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Invoice;
import coop.nisc.android.core.ui.fragment.BillableListFragment;

/**
 * Lists the accounts and invoices it is given (extras .AccountList and
 * .miscellaneousReceivableCustomerList), or the member's own when none are given. The chosen entry
 * is returned as the result.
 */
public class BillableActivity extends BaseSinglePaneActivity implements BillableListFragment.Listener {

    public BillableActivity() {
        // The title is passed to the single-pane base, which shows it.
        super(R.string.bill_pay_title_accounts);
    }

    @Override
    protected Fragment onCreatePane() {
        Intent intent = getIntent();
        // A missing extra gives a null list here. Which list is shown then is up to the fragment.
        return BillableListFragment.newInstance(intent.<Account>getParcelableArrayListExtra("coop.nisc.android.core.AccountList"),
                intent.<Customer>getParcelableArrayListExtra("coop.nisc.android.core.miscellaneousReceivableCustomerList"),
                new BillableListFragment.Configuration.Builder().build(), true, true);
    }

    @Override
    public void onAccountSelected(Account... account) {
        // Only the first account is returned, so a call with no accounts would throw. The cast
        // selects the Parcelable overload of putExtra.
        setResult(RESULT_OK, new Intent().putExtra("coop.nisc.android.core.Account", (Parcelable) account[0]));
        finish();
    }

    @Override
    public void onInvoiceSelected(Invoice invoice, Customer customer, String accountId) {
        // The account id goes under the plain key "accountId", unlike the prefixed keys of the
        // invoice and customer.
        setResult(RESULT_OK, new Intent().putExtra("coop.nisc.android.core.Invoice", invoice)
                .putExtra("coop.nisc.android.core.Customer", customer).putExtra("accountId", accountId));
        finish();
    }
}
