/*
 * Shows the account number and the formatted amount passed in as fragment arguments, and on a tap
 * asks BillingProvider to create a payment extension. The request runs on the IO dispatcher behind
 * a progress dialog. The hosting activity then either finishes with RESULT_OK or shows the error
 * message in a dialog.
 */
package coop.nisc.android.core.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import coop.nisc.android.core.R
import coop.nisc.android.core.server.provider.BillingProvider
import coop.nisc.android.core.util.UtilCurrency
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Asks the server for a payment extension on the account (.AccountNumber) for its balance (.PaymentAmount); RESULT_OK once made. */
class CreatePaymentExtensionActivity : BaseSinglePaneActivity(R.string.payment_extension_create_title) {

    override fun onCreatePane(): Fragment = CreateFragment()

    class CreateFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            // A missing argument becomes an empty string instead of failing here.
            val account = requireArguments().getString("coop.nisc.android.core.AccountNumber", "")
            val amount = requireArguments().getString("coop.nisc.android.core.PaymentAmount", "")
            val create = Button(requireContext()).apply { id = R.id.payment_extension_create; setText(R.string.payment_extension_create) }
            create.setOnClickListener { create(account, amount) }
            return LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                // The amount string is parsed from its currency form and formatted again, so the
                // message shows it in the app's currency format.
                addView(TextView(requireContext()).apply { text = getString(R.string.payment_extension_create_message, account, UtilCurrency.formatCurrency(UtilCurrency.parseBigDecimalFromCurrency(amount))) })
                addView(create)
            }
        }

        private fun create(account: String, amount: String) {
            val host = requireActivity() as BaseActivity
            host.showProgressDialog(null, getString(R.string.generic_dialog_msg_saving), false, PROGRESS)
            lifecycleScope.launch {
                // The outcome is folded into one value: null when createPaymentExtension returns,
                // otherwise the exception's message.
                val error = withContext(Dispatchers.IO) {
                    try {
                        host.injector.getInstance(BillingProvider::class.java).createPaymentExtension(account, amount)
                        null
                    } catch (e: Exception) {
                        e.message
                    }
                }
                // Hidden by the same tag it was shown with, before either outcome is handled.
                host.hideProgressDialog(PROGRESS)
                // A null value is read as success: the host ends with RESULT_OK.
                if (error == null) {
                    host.setResult(RESULT_OK)
                    host.finish()
                } else {
                    host.showMessageDialog(getString(R.string.generic_dialog_title_error), error, false, "createExtensionError")
                }
            }
        }
    }

    companion object {
        /**
         * Tag shared by showProgressDialog and hideProgressDialog, so the same dialog that was
         * shown is dismissed.
         */
        private const val PROGRESS = "createPaymentExtensionProgress"
    }
}
