/*
 * Shows the prepaid accounts and sends the chosen amounts to the payment screen, which it starts
 * for a result. Only a successful payment closes this screen, passing on the payment screen's
 * result code and confirmation intent. A failed or cancelled payment leaves this screen open.
 */
package coop.nisc.android.core.ui.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Customer;
import coop.nisc.android.core.ui.fragment.PrepayFragment;
import coop.nisc.android.core.util.UtilPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

/**
 * The member's prepaid accounts (extra .AccountList); the amounts chosen are paid through
 * PaymentDetailsActivity, whose success result this screen passes on.
 */
public class PrepayBalancesActivity extends BaseSinglePaneActivity implements PrepayFragment.OnPayButtonClickedListener {
    /**
     * Request code for the payment screen, checked in onActivityResult.
     */
    static final int PAY_REQUEST = 1;

    @Override
    protected Fragment onCreatePane() {
        return PrepayFragment.newInstance(getIntent().<Account>getParcelableArrayListExtra("coop.nisc.android.core.AccountList"));
    }

    @Override
    public void payButtonClicked(Map<Account, BigDecimal> payments) {
        // The total is the sum of the chosen amounts; for example, 20.00 and 15.50 give 35.50. The
        // per-account amounts are bundled too, so the payment screen pays each account its own
        // amount.
        BigDecimal total = BigDecimal.ZERO;
        for (BigDecimal amount : payments.values()) {
            total = total.add(amount);
        }
        startActivityForResult(new Intent(this, PaymentDetailsActivity.class)
                .putParcelableArrayListExtra("coop.nisc.android.core.AccountList", new ArrayList<>(payments.keySet()))
                .putParcelableArrayListExtra("coop.nisc.android.core.miscellaneousReceivableCustomerList", new ArrayList<Customer>())
                .putExtra("coop.nisc.android.core.PaymentAmount", total.toString())
                .putExtra("coop.nisc.android.core.Payments", UtilPayment.bundlePayments(payments)), PAY_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAY_REQUEST && resultCode == PaymentDetailsActivity.RESULT_PAYMENT_SUCCESS) {
            setResult(resultCode, data);
            finish();
        }
    }
}
