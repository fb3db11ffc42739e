/*
 * Shows the user's accounts with a paper or paperless bill choice for each one. When there are two
 * or more accounts, it also adds a header switch that applies one choice to all of them. Otto bus
 * events drive the saves: a per-account event calls the printed-bill model controller, and an
 * all-accounts event calls the bulk controller and then fetches the accounts again. While a save
 * runs the progress view is shown. Afterwards the switch is reset without firing its listener, the
 * adapter is rebuilt, the content view returns and a success or error dialog appears.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ListView

import coop.nisc.android.core.R
import coop.nisc.android.core.accounts.AbstractAccountListSubscriber
import coop.nisc.android.core.accounts.AccountRetrievalModelController
import coop.nisc.android.core.concurrent.NoOpSubscriber
import coop.nisc.android.core.event.paperbills.PaperlessBillsDoNotChangeEvent
import coop.nisc.android.core.event.paperbills.UpdateAllAccountsPaperlessBillsEvent
import coop.nisc.android.core.event.paperbills.UpdatePaperlessBillsEvent
import coop.nisc.android.core.log.impl.Logger
import coop.nisc.android.core.model.modelcontroller.SetAllAccountsPaperBillChoiceModelController
import coop.nisc.android.core.model.modelcontroller.SetPrintedBillOnModelController
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.preference.PreferenceManager
import coop.nisc.android.core.server.response.DataProviderException
import coop.nisc.android.core.ui.activity.BaseActivity
import coop.nisc.android.core.ui.adapter.PaperBillSettingsAccountListAdapter
import coop.nisc.android.core.ui.dialog.PaperlessBillSettingsDialogFragment
import coop.nisc.android.core.ui.widget.ContentEmptyProgressView
import coop.nisc.android.core.ui.widget.CustomSwitch
import coop.nisc.android.core.util.UtilList

import io.reactivex.subscribers.ResourceSubscriber

import java.util.Locale

import javax.inject.Inject

import com.squareup.otto.Subscribe

class PaperBillSettingsFragment : BaseFragment()
{
    private lateinit var accountListView : ListView

    @Inject
    lateinit var accountRetrievalModelController : AccountRetrievalModelController

    /**
     * Holds the deduplicated, sorted account list. A bulk save replaces it, and a single-account
     * save changes one element in place. On first creation it is only assigned when arguments
     * exist, so the fragment must be built with newInstance.
     */
    private lateinit var accounts : ArrayList<Account>

    lateinit var adapter : PaperBillSettingsAccountListAdapter

    /**
     * The account from the latest UpdatePaperlessBillsEvent, so PrintedBillOnSubscriber can write
     * the result back into it. A second event before the first reply overwrites it.
     */
    private lateinit var changedAccount : Account

    private lateinit var emptyCont : ViewGroup

    /**
     * The value requested by the latest event. PrintedBillOnSubscriber applies it on success and
     * its opposite on error.
     */
    private var isPrintedBillOn : Boolean = false

    private lateinit var listCont : ViewGroup

    private lateinit var loadingIndicator : ContentEmptyProgressView

    @Inject
    lateinit var preferenceManager : PreferenceManager

    @Inject
    lateinit var setAllAccountsPaperBillChoiceModelController : SetAllAccountsPaperBillChoiceModelController

    /**
     * Nullable because the header is only inflated for more than one account. Every use goes
     * through ?., so with zero or one account the switch calls do nothing.
     */
    private var setAllAccountsSwitch : CustomSwitch? = null

    @Inject
    lateinit var setPrintedBillOnModelController : SetPrintedBillOnModelController

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?): View
    {
        val view = LayoutInflater.from(activity).inflate(R.layout.paperless_bill_settings, container, false)

        // Keeps this instance and its injected fields across configuration changes.
        retainInstance = true

        accountListView = view.findViewById(android.R.id.list)
        loadingIndicator = view.findViewById(R.id.progress_switcher)
        listCont = view.findViewById(R.id.list_cont)
        emptyCont = view.findViewById(R.id.empty_cont)
        // The progress view is only shown during saves, so its headline is the saving text.
        loadingIndicator.progressView.setHeadlineText(getText(R.string.paperless_bill_settings_saving_text))

        return view
    }

    override fun onActivityCreated(savedInstanceState : Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // On first creation the arguments are deduplicated and sorted. On restore, the saved list
        // has already been processed and is used as is.
        if (savedInstanceState == null) {
            val arguments = getArguments()

            if (arguments != null) {
                accounts = getSortedAndFilteredAccountList(arguments.getParcelableArrayList<Account>(ACCOUNTS)
                                ?: ArrayList<Account>())
            }
        } else {
            accounts = savedInstanceState.getParcelableArrayList<Account>(ACCOUNTS) ?: ArrayList<Account>()
            // Shows again whichever child, progress or content, was visible when state was saved.
            loadingIndicator.showView(savedInstanceState.getInt(CURRENT_VIEW))
        }

        // With zero accounts the empty container shows. With one, the list shows without a header.
        // With two or more, for example three, the header switch is added as well.
        if (accounts.size == 0) {
            emptyCont.visibility = VISIBLE
            listCont.visibility = GONE
        }
        else if (accounts.size == 1) {
            listCont.visibility = VISIBLE
            emptyCont.visibility = GONE
        }
        else if (accounts.size > 1) {
            listCont.visibility = VISIBLE
            emptyCont.visibility = GONE

            // The header is added before createList assigns the adapter, since older ListView
            // versions reject headers added after setAdapter.
            val view = LayoutInflater.from(activity).inflate(R.layout.paperless_billing_list_header, null, false)
            accountListView.addHeaderView(view)
            setAllAccountsSwitch = view.findViewById(R.id.paperless_bill_settings_set_all_accounts_switch)

            // This runs before the listener is attached below, so setting the initial state opens
            // no dialog.
            setAllAccountsSwitch()
        }

        createList()

        setAllAccountsSwitch?.setListener(setAllAccountsSwitchListener)
    }

    override fun onSaveInstanceState(outState : Bundle)
    {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(ACCOUNTS, accounts)
        // Stores the visible child id so onActivityCreated can show it again.
        outState.putInt(CURRENT_VIEW, loadingIndicator.currentViewId)
    }

    private val PAPERLESS_BILL_SETTINGS_DIALOG_FRAGMENT = "paperlessBillSettingsDialogFragment"
    private val SUCCEEDED_DIALOG_TAG = "succeededDialog"
    private val ERROR_DIALOG_TAG = "errorDialog"
    private val CURRENT_VIEW = "currentView"

    /**
     * Builds a new adapter over the current accounts on each call, passing this fragment along.
     * When the fragment has no context, nothing is rebuilt and the old adapter stays.
     */
    private fun createList()
    {
        context?.let {
            adapter = PaperBillSettingsAccountListAdapter(it, this, accounts)

            accountListView.adapter = adapter
            UtilList.getListViewSizeDifferentItemSize(accountListView)
        }
    }

    // The switch is on only when no account receives a printed bill
    private fun setAllAccountsSwitch()
    {
        setAllAccountsSwitch?.isChecked = accounts.none { it.summary.isPrintedBillOn }
    }

    /**
     * Swaps in the no-op listener so the programmatic isChecked change opens no confirmation
     * dialog, then restores the real listener. The order of these three steps matters.
     */
    private fun setAllAccountsSwitchWithoutListener()
    {
        setAllAccountsSwitch?.setListener(nullListener)
        setAllAccountsSwitch()
        setAllAccountsSwitch?.setListener(setAllAccountsSwitchListener)
    }

    /**
     * A user flip opens the confirmation dialog with a blank Account and !isChecked. For example,
     * turning the switch on passes false, meaning no printed bill for any account.
     */
    private val setAllAccountsSwitchListener = object : CustomSwitch.CustomSwitchListener
    {
        override fun onCheckedChanged()
        {
            setAllAccountsSwitch?.let {
                childFragmentManager.beginTransaction()
                        .add(PaperlessBillSettingsDialogFragment.newInstance(Account(), !it.isChecked, true), PAPERLESS_BILL_SETTINGS_DIALOG_FRAGMENT)
                        .commit()
            }
        }
    }

    private val nullListener = object : CustomSwitch.CustomSwitchListener
    {
        override fun onCheckedChanged() {}
    }

    @Subscribe
    fun onUpdateAllAccountsPaperlessBillsEvent(event : UpdateAllAccountsPaperlessBillsEvent)
    {
        // A missing stored email falls back to an empty user name.
        val userName = preferenceManager.providerPreferences.getString("email", "")

        isPrintedBillOn = event.isPrintedBillOn

        val parameters = SetAllAccountsPaperBillChoiceModelController.Parameters(userName ?: "", event.isPrintedBillOn)
        setAllAccountsPaperBillChoiceModelController.getFlowable(parameters).subscribeWith(SetAllAccountsPaperlessBillsSubscriber())

        showProgressView()
    }

    /**
     * On success it fetches the accounts again so the list reflects the server. On error the
     * accounts are unchanged, so the switch and list are recomputed back to their previous state.
     */
    private inner class SetAllAccountsPaperlessBillsSubscriber : ResourceSubscriber<Unit>()
    {
        override fun onError(e : Throwable?)
        {
            setAllAccountsSwitchWithoutListener()
            createList()

            showContentView()

            (activity as BaseActivity).showMessageDialog(getString(R.string.generic_dialog_title_error),
                    getString(R.string.paperless_bill_settings_dialog_fragment_error_text),
                    false, ERROR_DIALOG_TAG)
        }

        override fun onComplete() {}

        override fun onNext(t : Unit?)
        {
            val parameters = AccountRetrievalModelController.Parameters(true, false, false, null)
            accountRetrievalModelController.getFlowable(parameters).subscribeWith(AccountListSubscriber())
        }
    }

    private inner class AccountListSubscriber : AbstractAccountListSubscriber()
    {
        /**
         * Replaces the list with the fresh result, deduplicated and sorted, with null treated as
         * empty. The repository gets every account. The success dialog is skipped once the
         * fragment is detached.
         */
        override fun accountsReceived(resultAccounts : java.util.ArrayList<Account>?)
        {
            accounts = getSortedAndFilteredAccountList(resultAccounts ?: ArrayList())

            setAllAccountsSwitchWithoutListener()

            createList()

            showContentView()

            accountRepository.updatePrintedBillOn(accounts)

            if (activity != null)
            {
                (activity as BaseActivity).showMessageDialog(getString(R.string.generic_dialog_title_success),
                        getString(R.string.paperless_bill_settings_dialog_fragment_success_text),
                        false, SUCCEEDED_DIALOG_TAG)
            }
        }

        override fun onError(throwable : Throwable)
        {
            // A DataProviderException with result code 400 gives the no-internet message, and any
            // other code the generic one. The list is rebuilt only when accounts remain. Every
            // branch returns to the content view.
            if (throwable is DataProviderException)
            {
                val errorMessage = if (throwable.resultCode == 400) R.string.account_text_unable_to_get_accounts_no_internet
                    else R.string.account_text_unable_to_get_accounts

                if (!accounts.isEmpty())
                {
                    createList()
                }

                showContentView()

                (activity as BaseActivity).showMessageDialog(getString(R.string.generic_dialog_title_error),
                        getString(errorMessage),
                        false, ERROR_DIALOG_TAG)
            }
            else if (throwable is Exception)
            {
                // When the activity handles the exception, it is only logged here. Otherwise a
                // generic error dialog is shown.
                if ((activity as BaseActivity).maybeHandleException(throwable))
                {
                    showContentView()

                    Logger.w(javaClass, "A problem occurred fetching accounts", throwable)
                }
                else
                {
                    showContentView()

                    (activity as BaseActivity).showMessageDialog(getString(R.string.generic_dialog_title_error),
                            getString(R.string.account_text_unable_to_get_accounts),
                            false, ERROR_DIALOG_TAG)
                }
            }
            else
            {
                // Throwables that are not Exceptions are only logged.
                showContentView()

                Logger.w(javaClass, "A problem occurred fetching accounts", throwable)
            }
        }

        override fun onComplete() {}
    }

    @Subscribe
    fun onUpdatePaperlessBillsEvent(event : UpdatePaperlessBillsEvent)
    {
        changedAccount = event.account
        isPrintedBillOn = event.isPrintedBillOn

        // The account number is sent as a Long, together with the requested flag and the account's
        // system of record.
        val parameters = SetPrintedBillOnModelController.Parameters(changedAccount.summary.id.acctNbr.toLong(), isPrintedBillOn, changedAccount.summary.id.systemID.systemOfRecord)
        setPrintedBillOnModelController.getFlowable(parameters).subscribeWith(PrintedBillOnSubscriber())

        showProgressView()
    }

    private inner class PrintedBillOnSubscriber : NoOpSubscriber<Unit>()
    {
        override fun onNext(t : Unit)
        {
            // The local flag changes only after the server confirms. Only this account is passed
            // to the repository.
            changedAccount.summary.isPrintedBillOn = isPrintedBillOn

            setAllAccountsSwitchWithoutListener()

            createList()

            showContentView()

            accountRepository.updatePrintedBillOn(listOf(changedAccount))

            (activity as BaseActivity).showMessageDialog(getString(R.string.generic_dialog_title_success),
                    getString(R.string.paperless_bill_settings_dialog_fragment_success_text),
                    false, SUCCEEDED_DIALOG_TAG)
        }

        override fun onError(e : Throwable?)
        {
            // Sets the flag to the opposite of the requested value, so a failed request for true
            // leaves false. The switch and list are then rebuilt from that.
            changedAccount.summary.isPrintedBillOn = !isPrintedBillOn

            setAllAccountsSwitchWithoutListener()

            createList()

            showContentView()

            (activity as BaseActivity).showMessageDialog(getString(R.string.generic_dialog_title_error),
                    getString(R.string.paperless_bill_settings_dialog_fragment_error_text),
                    false, ERROR_DIALOG_TAG)

            Logger.e(PaperlessBillSettingsDialogFragment::class.java, e?.message)
        }
    }

    /**
     * No save is made. The switch and list are rebuilt from the unchanged accounts so the controls
     * show the stored state again.
     */
    @Subscribe
    fun onPaperlessBillsDoNotChangeEvent(event : PaperlessBillsDoNotChangeEvent)
    {
        setAllAccountsSwitchWithoutListener()

        createList()
    }

    companion object
    {
        @JvmStatic
        val FRAGMENT_TAG : String = "paperBillSettingsFragmentTag"
        // Key shared by the fragment arguments and the saved instance state.
        val ACCOUNTS = "accounts"

        @JvmStatic
        fun newInstance(accounts : ArrayList<Account>): PaperBillSettingsFragment
        {
            val fragment = PaperBillSettingsFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList(ACCOUNTS, accounts)
            fragment.arguments = bundle
            return fragment
        }

        // HashSet.add returns false for an account number already seen, so only the first
        // occurrence of each number is kept. The rest are sorted by upper-cased last name, then
        // first name, then account number, with null names sorting as "". For example, Smith 2,
        // adams 1 and a second Smith 2 become adams 1, Smith 2. A new list is returned and the
        // input is not changed.
        @JvmStatic
        fun getSortedAndFilteredAccountList(accounts : ArrayList<Account>) : ArrayList<Account>
        {
            val accountIds = HashSet<Long?>()
            val uniqueAccounts = ArrayList<Account>()

            accounts.filterTo(uniqueAccounts) { accountIds.add(it.summary.id.acctNbr) }

            return ArrayList(uniqueAccounts.sortedWith(compareBy({it.detail.lastName?.uppercase(Locale.getDefault()) ?: ""},
                    {it.detail.firstName?.uppercase(Locale.getDefault()) ?: ""}, {it.summary.id.acctNbr})))
        }
    }

    /**
     * Requires onCreateView to have assigned loadingIndicator. The same holds for showContentView.
     */
    fun showProgressView()
    {
        loadingIndicator.showProgressView()
    }

    fun showContentView()
    {
        loadingIndicator.showContentView()
    }
}
