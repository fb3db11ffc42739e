package coop.nisc.android.core.pojo.payment

import java.io.Serializable
import java.math.BigDecimal

/** One due date of a payment extension for one service: the extended amount, the billed amount and what was paid. */
class PaymentExtensionInstallment(
    val typeService: String,
    val dueDate: Long,
    var extensionAmount: BigDecimal,
    var billedAmount: BigDecimal,
    var paidAmount: BigDecimal
) : Serializable {
    var amountDue: BigDecimal = BigDecimal.ZERO
        private set

    /** What is still due on the date: the extended and billed amounts less what was paid, never below zero. */
    fun updateAmountDue() {
        amountDue = extensionAmount.add(billedAmount).subtract(paidAmount).max(BigDecimal.ZERO)
    }
}
