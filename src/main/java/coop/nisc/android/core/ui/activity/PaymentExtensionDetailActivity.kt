/*
 * Lists every installment of the given payment extensions, one line of text each. A nested
 * fragment builds that text from its own arguments and shows it in a plain TextView.
 */
package coop.nisc.android.core.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.payment.PaymentExtension
import coop.nisc.android.core.util.UtilCurrency
import coop.nisc.android.core.util.UtilDate
import java.util.Date

/** Shows an account's payment extensions (extra .paymentExtensions): each installment's date, service and amount due. */
class PaymentExtensionDetailActivity : BaseSinglePaneActivity(R.string.payment_extension_title) {

    override fun onCreatePane(): Fragment = DetailFragment()

    class DetailFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            // The extensions come from the fragment's arguments, not from the activity's intent. A
            // missing list gives empty text.
            val extensions = requireArguments().getParcelableArrayList<PaymentExtension>("coop.nisc.android.core.paymentExtensions") ?: arrayListOf()
            // The installments of all the extensions are flattened in order and joined with
            // newlines. Each dueDate is read as epoch milliseconds for Date and formatted with the
            // default date format. Each amount is formatted as currency.
            val text = extensions.flatMap { it.installments }.joinToString("\n") {
                getString(R.string.payment_extension_installment, UtilDate.getDefaultDateInstance().format(Date(it.dueDate)), it.typeService, UtilCurrency.formatCurrency(it.amountDue))
            }
            return TextView(requireContext()).apply {
                id = R.id.payment_extension_installments
                setPadding(32, 32, 32, 32)
                setText(text)
            }
        }
    }
}
