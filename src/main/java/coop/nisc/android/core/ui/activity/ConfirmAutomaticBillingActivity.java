/*
 * Confirms turning on automatic billing for one account with a chosen payment method, both taken
 * from the intent and shown in a fragment. On confirm, the payment method is filled with the
 * account's identifiers and recurring-payment fields, then sent to BillingProvider on a background
 * task. A true result returns the updated method to the caller with RESULT_OK and finishes. An
 * exception shows an error dialog unless maybeHandleException deals with it first.
 */
package coop.nisc.android.core.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import coop.nisc.android.core.R;
import coop.nisc.android.core.concurrent.NiscAsyncTask;
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick;
import coop.nisc.android.core.log.impl.Logger;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.payment.NiscEAcct;
import coop.nisc.android.core.server.provider.BillingProvider;
import coop.nisc.android.core.ui.fragment.ConfirmAutomaticBillingFragment;
import coop.nisc.android.core.ui.fragment.MessageDialogFragment;
import coop.nisc.android.core.util.UtilBillPay;
import coop.nisc.android.core.util.UtilPayment;
import coop.nisc.android.core.util.UtilString;

public class ConfirmAutomaticBillingActivity extends BaseSinglePaneActivity
        implements ConfirmAutomaticBillingFragment.ConfirmAutomaticBillingButtonListener,
            MessageDialogFragment.MessageDialogListener {

    static final String ERROR_DIALOG = "errorDialog";

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setProgressDialogMsg(getString(R.string.contact_dialog_processing));
        // The injected preferences supply the contact email copied into the payment method on
        // confirm.
        sharedPreferences = SmartHubToothpick.getInjector().getInstance(SharedPreferences.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.bill_pay_title_manage_auto_pay));
    }

    @Override
    protected Fragment onCreatePane() {
        Intent intent = getIntent();
        Account account = intent.getParcelableExtra("coop.nisc.android.core.Account");
        NiscEAcct paymentMethod = intent.getParcelableExtra("coop.nisc.android.core.NiscEAcct");
        // The fragment receives whatever the two extras hold, including null when an extra is
        // absent.
        return ConfirmAutomaticBillingFragment.newInstance(account, paymentMethod);
    }

    @Override
    public void confirmButtonClicked(final Account account, final NiscEAcct paymentMethod) {

        // Service group, account number and customer number all come from the account summary,
        // with the numeric ids turned into strings.
        paymentMethod.setTypeServiceGrp(account.getSummary().getService());
        paymentMethod.setAccountNbr(String.valueOf(account.getSummary().getId().getAcctNbr()));
        // This line must run before the next one. It keeps the payment method's previous customer
        // number as the stored reference before that number is replaced by the account's customer
        // number.
        paymentMethod.setStoredRefCustomerNbr(paymentMethod.getCustomerNbr());
        paymentMethod.setCustomerNbr(String.valueOf(account.getSummary().getId().getCustNbr()));
        paymentMethod.setPaymentAppCd("REC");
        // The start date is the current time in epoch milliseconds, and any cancel date is
        // cleared.
        paymentMethod.setStartDate(System.currentTimeMillis());
        paymentMethod.setCancelDate(null);
        paymentMethod.setUserName("MOB");
        paymentMethod.setContactEmailAddress(sharedPreferences.getString("email", null));
        paymentMethod.setContactTrackingReasonCd(UtilBillPay.Companion.getContactTrackingReasonForAutoPay(getCoopConfiguration()));

        // setting masked number
        if(UtilString.isNullOrEmpty(paymentMethod.getAccount().getMaskedNbr())) {
            // A masked number is built from the actual number only when none is present; an
            // existing masked value is kept.
            paymentMethod.getAccount().setMaskedNbr(UtilPayment.maskNumber(paymentMethod.getAccount().getActualNbr()));
        }

        // CreditCardCode is set to first letter of CreditCardType
        if (paymentMethod.isCardSw()) {
            // For example, a card type of "debit" gives the code "D".
            paymentMethod.getAccount().setCreditCardCode(paymentMethod.getAccount().getCreditCardType().substring(0, 1).toUpperCase());
        }

        new NiscAsyncTask<Void, Void, Boolean>(this, true) {
            @Override
            protected void doBeforeOnUiThread(Context context) {
            }

            @Override
            protected Boolean doCheckedInBackgroundThread(Context context, Void... params) throws Exception {
                // The provider's boolean is passed unchanged to doAfterOnUiThread; exceptions go
                // to handleError instead.
                return getInjector().getInstance(BillingProvider.class).updatePaymentMethod(paymentMethod);
            }

            @Override
            protected void handleError(Context context, Exception exception) {

                Logger.e(ConfirmAutomaticBillingActivity.class, exception.getMessage(), exception);

                ConfirmAutomaticBillingActivity activity = (ConfirmAutomaticBillingActivity) context;

                // maybeHandleException gets the first chance at the error, and the generic failure
                // dialog appears only when it returns false.
                if (!maybeHandleException(exception)) {
                    activity.showMessageDialog(
                            getString(R.string.generic_dialog_title_error),
                            getString(R.string.bill_pay_dialog_msg_enable_auto_bill_pay_failed),
                            false,
                            ERROR_DIALOG);
                }
            }

            @Override
            protected void doAfterOnUiThread(Context context, Boolean success) {
                // A false result shows nothing and leaves the activity open.
                if (success) {
                    Intent data = new Intent();
                    // The updated method goes back under the same extra key it arrived with, so
                    // the caller can read it the same way.
                    data.putExtra("coop.nisc.android.core.NiscEAcct", paymentMethod);
                    ConfirmAutomaticBillingActivity.this.setResult(RESULT_OK, data);
                    finish();
                }
            }
        }.execute((Void) null);
    }

    /**
     * Dismissing the error dialog needs no action; the activity stays open.
     */
    @Override
    public void messageDialogDismissed(String tag) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled here. Result 10 and result 12 pass the code on and
        // finish, result 11 only logs and stays open, and other results for that request are
        // ignored. Other request codes go to the base class.
        switch (requestCode) {
            case 100:

                switch (resultCode){
                    case 10: {
                        setResult(resultCode);
                        finish();
                        break;
                    }
                    case 11:{
                        Logger.w(ConfirmAutomaticBillingActivity.class,"payment failed");
                        break;
                    }
                    case 12:{
                        Logger.w(ConfirmAutomaticBillingActivity.class,"payment canceled");
                        setResult(resultCode);
                        finish();
                        break;
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
