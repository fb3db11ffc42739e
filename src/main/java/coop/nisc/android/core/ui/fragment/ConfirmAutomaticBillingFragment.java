/*
 * newInstance stores the account and payment method in the arguments under fixed keys, and
 * onCreateView reads them back. It fills one summary sentence with the account number, the
 * method's display text and a number to show. The confirm button passes the same two objects to
 * the host activity, which onAttach casts to ConfirmAutomaticBillingButtonListener.
 */
package coop.nisc.android.core.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.payment.NiscEAcct;
import coop.nisc.android.core.util.UtilPayment;

/** Shows the account and the payment method to use for auto-pay; confirm hands both to the host. */
public class ConfirmAutomaticBillingFragment extends BaseFragment {
    private ConfirmAutomaticBillingButtonListener listener;

    public static ConfirmAutomaticBillingFragment newInstance(Account account, NiscEAcct paymentMethod) {
        ConfirmAutomaticBillingFragment fragment = new ConfirmAutomaticBillingFragment();
        Bundle args = new Bundle();
        args.putParcelable("coop.nisc.android.core.Account", account);
        args.putParcelable("coop.nisc.android.core.NiscEAcct", paymentMethod);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement the listener.
        listener = (ConfirmAutomaticBillingButtonListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_confirm_automatic_billing, container, false);
        // Both arguments are read without null checks, so the fragment depends on newInstance
        // having stored an account and a payment method.
        final Account account = requireArguments().getParcelable("coop.nisc.android.core.Account");
        final NiscEAcct paymentMethod = requireArguments().getParcelable("coop.nisc.android.core.NiscEAcct");
        // Picks the number shown. It is empty when the method has no inner account, the stored
        // masked number when there is one, and otherwise UtilPayment.maskNumber applied to the
        // actual number.
        String number = paymentMethod.getAccount() == null ? "" : paymentMethod.getAccount().getMaskedNbr() != null
                ? paymentMethod.getAccount().getMaskedNbr() : UtilPayment.maskNumber(paymentMethod.getAccount().getActualNbr());
        ((TextView) root.findViewById(R.id.auto_pay_summary)).setText(getString(R.string.bill_pay_text_confirm_auto_pay,
                account.getSummary().getId().getAcctNbr(), UtilPayment.getDisplayForPaymentMethod(paymentMethod), number));
        root.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the same objects read from the arguments; this fragment saves nothing
                // itself.
                listener.confirmButtonClicked(account, paymentMethod);
            }
        });
        return root;
    }

    /**
     * The host activity must implement this interface; the fragment calls it only from the confirm
     * button.
     */
    public interface ConfirmAutomaticBillingButtonListener {
        void confirmButtonClicked(Account account, NiscEAcct paymentMethod);
    }
}
