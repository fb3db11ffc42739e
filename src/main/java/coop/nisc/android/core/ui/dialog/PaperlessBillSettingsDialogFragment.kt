/*
 * Confirms a printed-bill change for one account or for all accounts, and reports the answer as an
 * event on the Otto bus. Yes posts an update event carrying the requested state; No and cancel
 * both post PaperlessBillsDoNotChangeEvent. Everything is read from the arguments Bundle set by
 * newInstance.
 */
package coop.nisc.android.core.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.squareup.otto.Bus
import coop.nisc.android.core.R
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.event.paperbills.PaperlessBillsDoNotChangeEvent
import coop.nisc.android.core.event.paperbills.UpdateAllAccountsPaperlessBillsEvent
import coop.nisc.android.core.event.paperbills.UpdatePaperlessBillsEvent
import coop.nisc.android.core.pojo.account.Account

/**
 * Asks the member to confirm a printed-bill choice, for one account or all of them, and posts the
 * answer on the bus.
 */
class PaperlessBillSettingsDialogFragment : DialogFragment() {

    /**
     * The bus is fetched from the injector on every access rather than being held.
     */
    private val bus: Bus get() = SmartHubToothpick.getInjector().getInstance(Bus::class.java)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // This is the state being asked for, not the current one.
        val printedBillOn = args.getBoolean(PRINTED_BILL_ON)
        val allAccounts = args.getBoolean(ALL_ACCOUNTS)
        // The message is chosen by direction and filled with either the all-accounts label or the
        // account number. For example, account 1234 with printedBillOn false uses the paperless
        // message with "1234".
        val message = getString(
            if (printedBillOn) R.string.paperless_bill_settings_dialog_printed_message else R.string.paperless_bill_settings_dialog_paperless_message,
            if (allAccounts) getString(R.string.paperless_bill_settings_all_accounts) else account().summary.id.acctNbr.toString()
        )
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.paperless_bill_settings_title)
            .setMessage(message)
            .setPositiveButton(R.string.generic_btn_yes) { _, _ ->
                bus.post(if (allAccounts) UpdateAllAccountsPaperlessBillsEvent(printedBillOn) else UpdatePaperlessBillsEvent(account(), printedBillOn))
            }
            .setNegativeButton(R.string.generic_btn_no) { _, _ -> bus.post(PaperlessBillsDoNotChangeEvent()) }
            .create()
    }

    /**
     * Back or an outside touch comes here, so cancelling posts the same no-change event as No.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        bus.post(PaperlessBillsDoNotChangeEvent())
    }

    /**
     * This throws if the account argument is missing. It is only called on the single-account
     * paths.
     */
    @Suppress("DEPRECATION")
    private fun account(): Account = requireArguments().getParcelable(ACCOUNT)!!

    companion object {
        private const val ACCOUNT = "account"
        private const val PRINTED_BILL_ON = "printedBillOn"
        private const val ALL_ACCOUNTS = "allAccounts"

        @JvmStatic
        fun newInstance(account: Account, isPrintedBillOn: Boolean, allAccounts: Boolean): PaperlessBillSettingsDialogFragment =
            PaperlessBillSettingsDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ACCOUNT, account)
                    putBoolean(PRINTED_BILL_ON, isPrintedBillOn)
                    putBoolean(ALL_ACCOUNTS, allAccounts)
                }
            }
    }
}
