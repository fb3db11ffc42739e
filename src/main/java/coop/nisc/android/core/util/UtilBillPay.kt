package coop.nisc.android.core.util

import android.content.Context
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.miscellaneousreceivable.Customer
import coop.nisc.android.core.pojo.utility.CoopConfiguration
import java.math.BigDecimal

class UtilBillPay {
    companion object {
        /** One payment of everything can be made only when the total due (accounts and invoices) is above zero. */
        fun allowPayment(accounts: ArrayList<Account>, customers: ArrayList<Customer>): Boolean =
            UtilAccount.calculateTotalAmountDue(accounts, customers).signum() > 0

        /** The contact-tracking reason the co-op files auto-pay sign-ups under, if any. */
        fun getContactTrackingReasonForAutoPay(configuration: CoopConfiguration?): String? =
            configuration?.settings?.autoPayContactTrackingReasonCd

        /** "$x is past due." over the accounts' past-due amounts, or the plain notice when only the due date has passed. */
        fun getPastDueMessage(accounts: List<Account>, customers: List<Customer>?, context: Context): String {
            val pastDue = accounts.fold(BigDecimal.ZERO) { sum, account -> sum.add(account.summary.pastDueAmt) }
            return if (pastDue.signum() > 0) context.getString(R.string.bill_pay_text_past_due_amount, UtilCurrency.formatCurrency(pastDue))
            else context.getString(R.string.bill_pay_text_past_due)
        }
    }
}
