/*
 * Shows the confirmation after an auto-pay change and, when possible, asks whether to copy the new
 * payment method to the user's other accounts or to cancel auto-pay on them. On first creation it
 * loads the account list through the injected controller. setup then reads the change type,
 * selected account and payment method from the arguments built by newInstance, fills in the
 * message and question, and wires up the buttons. The loaded accounts are kept in the saved-state
 * bundle, so a recreated fragment skips the reload. Accepting the offer opens the copy/cancel list
 * activity, whose result is passed straight to the hosting activity before it finishes.
 */
package coop.nisc.android.core.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import coop.nisc.android.core.R
import coop.nisc.android.core.accounts.AbstractAccountListSubscriber
import coop.nisc.android.core.accounts.AccountRetrievalModelController
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.payment.AutoPayChangeType
import coop.nisc.android.core.pojo.payment.NiscEAcct
import coop.nisc.android.core.pojo.utility.CoopConfiguration
import coop.nisc.android.core.pojo.utility.CoopSettings
import coop.nisc.android.core.ui.activity.AutoPayCopyAccountListActivity
import coop.nisc.android.core.util.UtilAccount
import coop.nisc.android.core.util.UtilVersion

import javax.inject.Inject

class AutoPaySuccessFragment : BaseDisposableAwareFragment() {

    /**
     * Stays null until the account list is loaded or restored; hasAccountsToCopyTo and
     * hasOtherAutoPayAccounts treat null as having no other accounts.
     */
    private var accounts: ArrayList<Account>? = null

    lateinit var root: View
    lateinit var messageView: TextView
    lateinit var questionView: TextView
    lateinit var noButton: Button
    lateinit var yesButton: Button
    lateinit var closeButton: Button

    @Inject
    lateinit var controller: AccountRetrievalModelController

    @Inject
    lateinit var configuration: CoopConfiguration

    /**
     * The fetch runs only when no list was restored, and both paths end in setup. The question can
     * only be worked out once the list is present.
     */
    override fun onCreateDisposables() {
        if (accounts == null) {
            showLoadingView()

            val parameters = AccountRetrievalModelController.Parameters(
                false,
                true,
                true,
                null
            )

            // Registering the subscription with addDisposable ties it to the fragment's lifecycle.
            // setup runs inside the callback, after the accounts field is set.
            addDisposable(controller.getFlowable(parameters).subscribeWith(
                object : AbstractAccountListSubscriber() {
                    override fun accountsReceived(accounts: ArrayList<Account>) {
                        removeLoadingView()
                        this@AutoPaySuccessFragment.accounts = accounts
                        setup()
                    }
                }
            ))
        } else {
            setup()
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_auto_pay_success, container, false)
        messageView = root.findViewById(R.id.message)
        questionView = root.findViewById(R.id.question)
        noButton = root.findViewById(R.id.auto_pay_success_no)
        yesButton = root.findViewById(R.id.auto_pay_success_yes)
        closeButton = root.findViewById(R.id.auto_pay_success_close)
        if (savedInstanceState != null) {
            // Reads back the list written in onSaveInstanceState under the same key, which lets
            // onCreateDisposables skip the fetch.
            accounts = savedInstanceState.getParcelableArrayList("accounts")
        }
        return root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("accounts", accounts)
    }

    private fun setup() {
        // The change type is stored as its enum name by newInstance, so valueOf turns it back into
        // the enum. These casts throw if the fragment was created without those arguments.
        val changeType = AutoPayChangeType.valueOf(arguments?.getString(
            CHANGE_TYPE_KEY) as String)
        val selectedAccount = arguments?.getParcelable<Account>(SELECTED_ACCOUNT) as Account
        val paymentMethod = arguments?.getParcelable<NiscEAcct>(PAYMENT_METHOD) as NiscEAcct

        val question = getQuestion(selectedAccount, changeType, paymentMethod)
        val settings = coopConfiguration.settings
        messageView.text = getMessage(changeType, paymentMethod, settings, selectedAccount)
        questionView.text = question

        // logic for which kind of user interface to show depending upon the question that is coming back
        // if question string returned blank then they can only finish the activity after done viewing confirmation message
        // if question isn't blank then they can say yes or no to the question so that is shown there
        val doFinish = View.OnClickListener {
            val activity = activity
            val returnIntent = Intent()
            // The host receives the payment method under this key, with result code 706 for ADD,
            // 707 for REMOVE and 0 otherwise.
            returnIntent.putExtra("coop.nisc.android.core.NiscEAcct", paymentMethod)
            activity?.setResult(getResultCode(changeType), returnIntent)
            activity?.finish()
        }

        // For ADD, yesButton starts the list activity. For other change types the labels are
        // swapped, so noButton shows the "yes" text and starts the list, while yesButton shows
        // "no" and just finishes.
        if (changeType == AutoPayChangeType.ADD) {
            noButton.setOnClickListener(doFinish)
            closeButton.setOnClickListener(doFinish)
            yesButton.setOnClickListener {
                if (changeType == AutoPayChangeType.ADD && canCopyToOthers(paymentMethod)) {
                    // Request code 119 is not checked in onActivityResult; any returning result
                    // closes the host.
                    startActivityForResult(
                        getAutoPayCopyOrCancelIntent(true, paymentMethod),
                        119
                    )
                } else if (changeType == AutoPayChangeType.REMOVE && canCancelOthers(
                        selectedAccount
                    )
                ) {
                    startActivityForResult(
                        getAutoPayCopyOrCancelIntent(false, paymentMethod),
                        119
                    )
                }
            }
        } else {
            noButton.setText(R.string.generic_btn_yes)
            yesButton.setText(R.string.generic_btn_no)
            yesButton.setOnClickListener(doFinish)
            closeButton.setOnClickListener(doFinish)
            noButton.setOnClickListener {
                if (changeType == AutoPayChangeType.ADD && canCopyToOthers(paymentMethod)) {
                    startActivityForResult(
                        getAutoPayCopyOrCancelIntent(true, paymentMethod),
                        119
                    )
                } else if (changeType == AutoPayChangeType.REMOVE && canCancelOthers(
                        selectedAccount
                    )
                ) {
                    startActivityForResult(
                        getAutoPayCopyOrCancelIntent(false, paymentMethod),
                        119
                    )
                }
            }
        }
        // An empty question means no follow-up action is offered, so only the Close button is
        // shown.
        if (question.isNotEmpty()) {
            noButton.visibility = View.VISIBLE
            yesButton.visibility = View.VISIBLE
            closeButton.visibility = View.GONE
        } else {
            noButton.visibility = View.GONE
            yesButton.visibility = View.GONE
            closeButton.visibility = View.VISIBLE
            // Setting guidePercent to 0 moves the centre guideline to the layout's start edge. The
            // params are assigned back to the guideline so the change takes effect.
            val guideline = root.findViewById<Guideline>(R.id.center_guide_line)
            guideline.layoutParams.let {
                it as ConstraintLayout.LayoutParams
            }.apply {
                guidePercent = 0f
            }.also {
                guideline.layoutParams = it
            }
        }
    }

    /**
     * Whatever the list activity returns, including a cancel, becomes the host's result and the
     * host is finished. Either answer therefore ends the auto-pay flow.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activity!!.setResult(resultCode, data)
        activity!!.finish()
    }

    /** @param isCopyingEft If [true], we're copying to other accounts. If [false], we're canceling the copies.
    * */
    private fun getAutoPayCopyOrCancelIntent(isCopyingEft: Boolean, paymentMethod: NiscEAcct): Intent {
        // The selected account comes from the arguments. Casting it to Parcelable? selects the
        // Parcelable overload of putExtra.
        val intent = Intent(context, AutoPayCopyAccountListActivity::class.java)
        intent.putExtra("coop.nisc.android.core.isCopyingEft", isCopyingEft)
        intent.putExtra("coop.nisc.android.core.NiscEAcct", paymentMethod)
        intent.putExtra("coop.nisc.android.core.Account", arguments?.getParcelable<Account>(SELECTED_ACCOUNT) as android.os.Parcelable?)
        return intent
    }

    private fun getResultCode(changeType: AutoPayChangeType): Int {
        return when (changeType) {
            AutoPayChangeType.ADD -> 706
            AutoPayChangeType.REMOVE -> 707
            else -> 0
        }
    }

    /**
     * Example: ADD with a card gives the "enabled" text with the account number, a blank line,
     * then the card add message from settings. A non-card method uses the check message instead.
     * REMOVE gives only the "disabled" text, and any other type gives an empty string.
     */
    private fun getMessage(
        changeType: AutoPayChangeType,
        paymentMethod: NiscEAcct,
        settings: CoopSettings,
        selectedAccount: Account
    ) = StringBuilder().run {
        if (changeType == AutoPayChangeType.ADD) {
            val addMessage = if (paymentMethod.isCardSw())
                settings.recurringCCAddMessage
            else
                settings.recurringCheckAddMessage

            append(getString(R.string.bill_pay_text_auto_pay_successfully_enabled, selectedAccount.summary.id.acctNbr.toString()))
                .append("\n\n")
                .append(addMessage)

        } else if (changeType == AutoPayChangeType.REMOVE) {
            append(getString(R.string.bill_pay_dialog_msg_disable_auto_bill_pay_success, selectedAccount.summary.id.acctNbr.toString()))
        }
        toString()
    }

    /**
     * Returns an empty string when no follow-up is possible, and setup picks the button layout
     * from that.
     */
    private fun getQuestion(account: Account, changeType: AutoPayChangeType, paymentMethod: NiscEAcct) = when {
        changeType == AutoPayChangeType.ADD && canCopyToOthers(paymentMethod) ->
            getString(R.string.bill_pay_copy_autopay_message)
        changeType == AutoPayChangeType.REMOVE && canCancelOthers(account) ->
            getString(R.string.bill_pay_delete_other_autopay_message)
        else -> ""
    }

    /**
     * Reads the selected account from the arguments again instead of taking it as a parameter. The
     * result depends on the loaded list, so it is only meaningful after accounts is set.
     */
    private fun canCopyToOthers(paymentMethod: NiscEAcct): Boolean {
        val account = arguments?.getParcelable<Account>(SELECTED_ACCOUNT)
        return eftCopyCancelApiIsAvailable()
                && hasAccountsToCopyTo(paymentMethod, accounts, account)
    }

    private fun canCancelOthers(account: Account): Boolean {
        return eftCopyCancelApiIsAvailable() && hasOtherAutoPayAccounts(account)
    }

    /**
     * Copy and cancel are offered only when UtilVersion reports the configured gateway version is
     * at least 1.22.
     */
    private fun eftCopyCancelApiIsAvailable(): Boolean {
        return UtilVersion.isAtLeast(MINIMUM_GATEWAY_VERSION_FOR_EFT_COPY, "GATEWAY", configuration)
    }

    /**
     * Needs at least two accounts, because one of them is the selected account. Another account
     * qualifies when its number or provider differs and it accepts this payment method. It must
     * also not be prepaid, and must be active or inactive with a balance. Example: the selected
     * account plus one prepaid account gives false.
     */
    private fun hasAccountsToCopyTo(
        paymentMethod: NiscEAcct,
        accounts: ArrayList<Account>?,
        selectedAccount: Account?
    ): Boolean {
        if (selectedAccount == null || accounts == null || accounts.size <= 1) return false
        for (account in accounts) {
            val isSameAccount = ((selectedAccount.summary.id.acctNbr == account.summary.id.acctNbr)
                    && (selectedAccount.summary.id.provider == account.summary.id.provider))
            if (!isSameAccount
                && UtilAccount.canUsePaymentMethod(account, paymentMethod)
                && !UtilAccount.isAccountPrepaid(account)
                && (UtilAccount.isAccountActive(account) || UtilAccount.inactiveWithBalance(account)))
                return true
        }
        return false
    }

    /**
     * Unlike hasAccountsToCopyTo, this compares accounts with equals rather than by number and
     * provider. An account counts when it has a recurring payment method that is not marked
     * canceled.
     */
    private fun hasOtherAutoPayAccounts(selectedAccount: Account): Boolean {
        if (accounts == null || accounts!!.size <= 1) return false
        for (account in accounts!!) {
            val summary = account.summary
            if (selectedAccount != account
                && summary.recurringPaymentMethod != null
                && !summary.isRecurringPaymentMethodCanceled)
                return true
        }
        return false
    }

    companion object {
        const val SELECTED_ACCOUNT = "selectedAccount"
        const val ROOT_ACTIVITY = "rootActivity"
        const val CHANGE_TYPE_KEY = "changeType"
        const val PAYMENT_METHOD = "paymentMethod"
        const val MINIMUM_GATEWAY_VERSION_FOR_EFT_COPY = "1.22"

        /**
         * Builds the arguments that setup depends on; the change type is stored as its name
         * string.
         */
        @JvmStatic
        fun newInstance(changeType: AutoPayChangeType,
                        selectedAccount: Account,
                        paymentMethod: NiscEAcct): AutoPaySuccessFragment {
            val fragment = AutoPaySuccessFragment()
            val args = Bundle()
            args.putString(CHANGE_TYPE_KEY, changeType.name)
            args.putParcelable(SELECTED_ACCOUNT, selectedAccount)
            args.putParcelable(PAYMENT_METHOD, paymentMethod)
            fragment.arguments = args
            return fragment
        }
    }
}
