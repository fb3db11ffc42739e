/*
 * Shows a selectable list of contact options and acts on the one the user taps. Loading runs as a
 * chain of view-model observers: accounts arrive first and trigger the contact-options request;
 * the options plus accounts produce service-order verifiers, which are checked remotely unless the
 * list is empty. Once verifiers exist, options are filtered, sorted by title and bound to the
 * list. The accounts, options and verifiers lists are shared fragment state and are saved to the
 * instance bundle. A tap either hands the option to the host or starts an email, dial or browser
 * intent.
 */
package coop.nisc.android.core.ui.fragment

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.ViewModelProviders
import coop.nisc.android.core.R
import coop.nisc.android.core.log.impl.Logger
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.contactus.ContactOption
import coop.nisc.android.core.pojo.contactus.FormAction
import coop.nisc.android.core.pojo.contactus.FunctionCode
import coop.nisc.android.core.pojo.contactus.ServiceOrderTypeVerifier
import coop.nisc.android.core.pojo.gadget.HomeGadgets
import coop.nisc.android.core.pojo.utility.ConfigurationManager
import coop.nisc.android.core.server.provider.ContactProvider
import coop.nisc.android.core.ui.activity.BaseActivity
import coop.nisc.android.core.util.UtilAnalytics
import coop.nisc.android.core.util.UtilList
import coop.nisc.android.core.util.UtilString
import coop.nisc.android.core.viewmodel.AccountViewModel
import coop.nisc.android.core.viewmodel.ContactOptionsViewModel
import coop.nisc.android.core.viewmodel.LoadableResourceObserver
import coop.nisc.android.core.viewmodel.ServiceOrderProviderViewModel
import java.util.Collections
import java.util.concurrent.ExecutionException

/**
 * The host activity must be a BaseActivity that also implements ContactUsContext; onAttach and
 * several handlers cast to both types and would throw ClassCastException otherwise.
 */
class GeneralInquiryFragment : BaseListFragment(), AdapterView.OnItemClickListener {

    private lateinit var accountViewModel: AccountViewModel
    private lateinit var configManager: ConfigurationManager
    private lateinit var contactProvider: ContactProvider
    private lateinit var contactOptionsViewModel: ContactOptionsViewModel
    private lateinit var serviceOrderProviderViewModel: ServiceOrderProviderViewModel

    /**
     * Null means not loaded yet; a non-null serviceOrderTypeVerifiers, even an empty one, marks
     * the whole loading chain as finished.
     */
    private var accounts: ArrayList<Account>? = null
    private var contactUsContext: ContactUsContext? = null
    private var contactOptions: ArrayList<ContactOption>? = null
    private var adapter: ContactOptionAdapter? = null
    private var serviceOrderTypeVerifiers: ArrayList<ServiceOrderTypeVerifier>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.general_inquiry_list, null)
        // Observers are bound to the view lifecycle, so they are registered again for each new
        // view, and every registration ends by requesting accounts.
        setupObservers()
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The injector comes from the host, so the host type is fixed before any dependency can be
        // resolved.
        val injector = (context as BaseActivity).injector
        configManager = injector.getInstance(ConfigurationManager::class.java)
        contactProvider = injector.getInstance(ContactProvider::class.java)
        contactUsContext = context as ContactUsContext
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If the fragment has no context, the adapter and list adapter stay null and later binding
        // adds nothing.
        adapter = context?.let { ContactOptionAdapter(it) }
        listAdapter = adapter
        UtilList.getListViewSizeDifferentItemSize(listView)
        listView.onItemClickListener = this

        // Restored lists may be replaced later, since the observers from onCreateView have already
        // requested fresh accounts and will run the chain again.
        if (savedInstanceState != null) {
            accounts = savedInstanceState.getParcelableArrayList(EXTRA_ACCOUNTS)
            contactOptions = savedInstanceState.getParcelableArrayList(EXTRA_CONTACT_OPTIONS)
            serviceOrderTypeVerifiers = savedInstanceState.getParcelableArrayList(EXTRA_SERVICE_ORDER_TYPE_VERIFIERS)
        }

        // Verifiers are the last step of loading, so their presence means the restored options can
        // be bound at once without waiting.
        if (serviceOrderTypeVerifiers != null) {
            bindContactOptions()
        } else {
            contactUsContext?.showLoadingIndicator()
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the options list is checked here, so the indicator is not reshown once options
        // exist, even while verification is still running.
        if (contactOptions == null) {
            contactUsContext?.showLoadingIndicator()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Null lists are stored as null and read back as null, so a save before loading keeps the
        // not-loaded state.
        outState.putParcelableArrayList(EXTRA_CONTACT_OPTIONS, contactOptions)
        outState.putParcelableArrayList(EXTRA_ACCOUNTS, accounts)
        outState.putParcelableArrayList(EXTRA_SERVICE_ORDER_TYPE_VERIFIERS, serviceOrderTypeVerifiers)
    }

    private fun setupObservers() {
        accountViewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
        // The success callback must store accounts before requesting options, because
        // getServiceOrderVerifiers reads this.accounts when the options arrive.
        accountViewModel.liveAccounts.observe(viewLifecycleOwner, LoadableResourceObserver(
                { accounts ->
                    setAccounts(accounts as ArrayList<Account>)
                    contactOptionsViewModel.getContactOptions()
                },
                { throwable ->
                    if (throwable !is Exception) {
                        throw Error(throwable)
                    }
                    // The host gets the first chance to handle the exception; the dialog appears
                    // only if it declines.
                    if (!(activity as BaseActivity).maybeHandleException(throwable)) {
                        (activity as BaseActivity).showMessageDialog(
                                getString(R.string.generic_dialog_title_error),
                                getString(R.string.account_text_unable_to_get_accounts),
                                true,
                                TAG_ERROR_DIALOG
                        )
                    }
                },
                { contactUsContext?.showLoadingIndicator() }
        ))

        contactOptionsViewModel = ViewModelProviders.of(this).get(ContactOptionsViewModel::class.java)
        contactOptionsViewModel.liveContactOptions.observe(viewLifecycleOwner, LoadableResourceObserver(
                { contactOptions ->
                    this.contactOptions = contactOptions as ArrayList<ContactOption>
                    // One verifier is built per qualifying option, account and service location;
                    // see getServiceOrderVerifiers.
                    val verifiers = arrayListOf<ServiceOrderTypeVerifier>()
                    verifiers.addAll(getServiceOrderVerifiers(contactOptions))

                    // Nothing to verify, so loading can finish right away
                    if (verifiers.isEmpty()) {
                        // Storing the empty list, not null, still marks loading as complete, which
                        // later lets onActivityCreated bind immediately after a restore.
                        serviceOrderTypeVerifiers = verifiers
                        handleEverythingLoaded()
                    } else {
                        // Verification results come back through liveVerifiers, whose observer
                        // finishes loading.
                        serviceOrderProviderViewModel.verifyServiceOrderTypes(verifiers)
                    }
                },
                { throwable ->
                    showError(throwable)
                },
                {
                }
        ))

        serviceOrderProviderViewModel = ViewModelProviders.of(this).get(ServiceOrderProviderViewModel::class.java)
        serviceOrderProviderViewModel.liveVerifiers.observe(viewLifecycleOwner, LoadableResourceObserver(
                { verifiers ->
                    serviceOrderTypeVerifiers = verifiers as ArrayList<ServiceOrderTypeVerifier>
                    handleEverythingLoaded()
                },
                { throwable ->
                    showError(throwable)
                },
                {
                }
        ))
        // This call starts the whole accounts, options, verifiers chain.
        accountViewModel.getAccounts(false, true, true)
    }

    /**
     * Runs only after verifiers are known: filtering needs them, and binding needs the filtered
     * list.
     */
    private fun handleEverythingLoaded() {
        try {
            filterContactOptions()
            bindContactOptions()
            contactUsContext?.removeLoadingIndicator()
        } catch (e: ExecutionException) {
            if (!(activity as BaseActivity).maybeHandleException(e)) {
                Logger.e(javaClass, "An exception occured loading accounts", e)
                showGenericErrorDialog(null)
            }
        }
        // Runs even after a caught exception; with a null adapter the comparison is false, so the
        // host is not told there are no options.
        if (adapter?.count == 0) {
            contactUsContext?.handleNoOptions()
        }
    }

    /**
     * Same handling as the accounts error path, but with the server-error message.
     */
    private fun showError(throwable: Throwable) {
        if (throwable !is Exception) {
            throw Error(throwable)
        }
        if (!(activity as BaseActivity).maybeHandleException(throwable)) {
            (activity as BaseActivity).showMessageDialog(
                    getString(R.string.generic_dialog_title_error),
                    getString(R.string.contact_dialog_msg_server_error),
                    true,
                    TAG_ERROR_DIALOG
            )
        }
    }

    /**
     * Only options whose form action is CREATE_SERVICE_ORDER produce verifiers. Each account whose
     * provider is not excluded gets one verifier per service location. For example, two such
     * options and one account with three locations yield six verifiers.
     */
    private fun getServiceOrderVerifiers(contactOptions: List<ContactOption>): ArrayList<ServiceOrderTypeVerifier> {
        val verifiers = arrayListOf<ServiceOrderTypeVerifier>()
        for (option in contactOptions) {
            val settings = option.contactUsFormSettings
            if (settings != null && settings.action == FormAction.CREATE_SERVICE_ORDER) {
                // When accounts are null the option is skipped, so no verifiers are produced at
                // all.
                for (account in (this.accounts ?: continue)) {
                    if (account.detail.servLocs.isEmpty()
                            || settings.excludedProviders.contains(account.summary.id.provider)) {
                        continue
                    }
                    for (serviceLocation in account.detail.servLocs) {
                        val verifier = ServiceOrderTypeVerifier()
                        // Account number and location id are sent as strings; function and type
                        // come from the option's form settings.
                        verifier.account = account.summary.id.acctNbr.toString()
                        verifier.serviceLocation = serviceLocation.serviceLocationId.serviceLocation.toString()
                        verifier.service = account.summary.service
                        verifier.functionCode = settings.function
                        verifier.type = settings.soTypeCd
                        verifiers.add(verifier)
                    }
                }
            }
        }
        return verifiers
    }

    /**
     * Page id used for analytics, built from the contact-us gadget name.
     */
    override fun getPageId(): String {
        return UtilAnalytics.buildPageView(HomeGadgets.CONTACT_US_GADGET.getName())
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, pos: Int, id: Long) {
        val option = adapter?.getItem(pos)
        // The click is tracked before the type is examined, so the event is logged even for a null
        // item.
        trackEvent("contactTrackingTypeClicked", option?.type, 0L)
        if (listView.choiceMode == ListView.CHOICE_MODE_SINGLE) {
            listView.setItemChecked(pos, true)
        }

        // These three types are delegated to the host. If accounts or verifiers are still null,
        // the click does nothing further.
        if ("contactTracking" == option?.type ||
                "oms" == option?.type ||
                "customFormType" == option?.type) {
            val accounts = this.accounts
            val verifiers = this.serviceOrderTypeVerifiers
            if (accounts != null && verifiers != null) {
                contactUsContext?.onContactOptionSelected(option!!, accounts, verifiers)
            }
        } else if ("simpleEmail" == option?.type) {
            val emailToAddress = option!!.emailToAddress
            if (UtilString.isNullOrEmpty(emailToAddress)) {
                showMessageView(null, getString(R.string.contact_toast_error_no_email), false)
                return
            }
            val subjectTitle = option.emailHeader
            val footerContent = option.emailFooter
            val subject = option.emailSubject

            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "text/plain"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailToAddress))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            // The body is the header, then three newlines, then the footer; the subject line is
            // sent separately.
            emailIntent.putExtra(Intent.EXTRA_TEXT, subjectTitle + "\n\n\n" + footerContent)

            startActivity(Intent.createChooser(emailIntent, "Send mail"))
        } else if ("phoneDialer" == option?.type) {
            val phoneNumber = option!!.phoneNumber
            if (UtilString.isNullOrEmpty(phoneNumber)) {
                showMessageView(null, getString(R.string.contact_toast_error_no_phone_number), false)
                return
            }
            // Without an attached activity the package manager is null, resolves stays null and
            // the tap is ignored.
            val pm = activity?.packageManager
            val formattedPhoneNumber = UtilString.formatPhoneNumber(phoneNumber)
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + formattedPhoneNumber))
            val resolves = pm?.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

            if (resolves != null) {
                // If no app can handle ACTION_DIAL, a dialog shows the formatted number instead of
                // launching.
                if (resolves.size < 1) {
                    (activity as BaseActivity).showMessageDialog(
                            getString(R.string.contact_dialog_title_error_phone_not_supported),
                            UtilString.replaceTokensInText(getString(R.string.contact_dialog_msg_error_phone_not_supported), formattedPhoneNumber),
                            false,
                            TAG_ERROR_DIALOG
                    )
                    return
                }
                startActivity(intent)
            }
        } else if ("webView" == option?.type) {
            val url = option!!.url
            if (UtilString.isNullOrEmpty(url)) {
                showMessageView(null, getString(R.string.contact_toast_error_no_url), false)
                return
            }
            // The URL passes through fixUrl before it is parsed into the intent.
            val internetIntent = Intent(Intent.ACTION_VIEW, Uri.parse(UtilString.fixUrl(url)))
            startActivity(internetIntent)
        }
    }

    internal fun setAccounts(accounts: ArrayList<Account>) {
        this.accounts = accounts
    }

    /**
     * Removes options from contactOptions in place. An option stays only if it is verified and at
     * least one account's provider is not excluded. Options without form settings are always kept.
     */
    private fun filterContactOptions() {
        if (contactOptions == null) {
            return
        }
        var isContactTrackingVerified: Boolean
        // These account checks are computed once because they do not depend on the option.
        var accountStatus41to43 = onlyAccountsWithStatus41to43(accounts)
        var accountStatus42 = existsAccountWithStatus42(accounts)

        val iterator = contactOptions!!.iterator()
        while (iterator.hasNext()) {
            val option = iterator.next()
            val contactFormSettings = option.contactUsFormSettings
            if (contactFormSettings == null) {
                continue
            }
            // Contact-tracking forms count as verified. Other forms need a valid verifier whose
            // function matches and whose type matches ignoring case.
            isContactTrackingVerified = (contactFormSettings.action == FormAction.CREATE_CONTACT_TRACKING)
            if (!isContactTrackingVerified) {
                // Disable options that don't pass the function and type verification
                for (verifier in serviceOrderTypeVerifiers ?: emptyList()) {
                    if (!verifier.valid) {
                        continue
                    }

                    if ((contactFormSettings.function == verifier.functionCode)) {
                        if (UtilString.equalsIgnoreCase(contactFormSettings.soTypeCd, verifier.type)) {
                            isContactTrackingVerified = true
                            break
                        }
                    }
                }
            }

            // Check the account exclusion
            var provider = false
            // With null or empty accounts, provider stays false and the option is removed, unless
            // the reconnect-same rule below overrides it.
            for (account in accounts ?: emptyList()) {
                if (contactFormSettings.excludedProviders.contains(account.summary.id.provider)) {
                    continue
                }
                provider = true
                break
            }

            // Check the same location reconnect
            var sameLocation = isContactTrackingVerified
            // When every account has status 41 to 43, disconnect and miscellaneous options are
            // dropped. For example, statuses [41, 43] with a DISCONNECT option set sameLocation
            // false, so the option is removed.
            if (accountStatus41to43) {
                if (contactFormSettings.function == FunctionCode.DISCONNECT || contactFormSettings.function == FunctionCode.MISCELLANEOUS) {
                    sameLocation = false
                }
            }
            // For reconnect-same, both checks are replaced by whether any account has status 42,
            // ignoring verification and provider exclusion.
            if (contactFormSettings.function == FunctionCode.RECONNECT_SAME) {
                provider = accountStatus42
                sameLocation = provider
            }

            if (sameLocation && provider) {
                continue
            }
            iterator.remove()
        }
    }

    /**
     * Clears and rebuilds the adapter. An option is added only when the host and accounts are
     * present, its title is non-empty, and the host reports it supported.
     */
    private fun bindContactOptions() {
        adapter?.clear()
        if (contactOptions != null) {
            // Sorting mutates the shared contactOptions list, so the saved state is stored in
            // sorted order.
            sort(contactOptions)
            for (option in contactOptions!!) {
                if (contactUsContext != null && accounts != null && !UtilString.isNullOrEmpty(option.title)) {
                    if (contactUsContext!!.isOptionSupported(option, (accounts)!!)) {
                        adapter!!.add(option)
                    }
                }
            }
        }
        // Re-measures the list after its items change.
        UtilList.getListViewSizeDifferentItemSize(listView)
    }

    /**
     * True only if some account has status exactly 42; null or empty lists give false.
     */
    private fun existsAccountWithStatus42(accounts: List<Account>?): Boolean {
        if (accounts == null) {
            return false
        }

        for (account in accounts) {
            if (account.summary.agreementStatus == 42L) {
                return true
            }
        }
        return false
    }

    /**
     * True when every account's status is within 41..43 inclusive. An empty list is vacuously
     * true, while null gives false. For example, [41, 42] gives true and [41, 50] gives false.
     */
    private fun onlyAccountsWithStatus41to43(accounts: List<Account>?): Boolean {
        if (accounts == null) {
            return false
        }

        for (account in accounts) {
            if (account.summary.agreementStatus >= 41 && account.summary.agreementStatus <= 43) {
                continue
            }
            return false
        }
        return true
    }

    /**
     * Callbacks the host activity supplies for loading feedback, option support checks and option
     * selection.
     */
    interface ContactUsContext {
        /**
         * Called when there are no contact options to display
         */
        fun handleNoOptions()

        /**
         * Called when a contact option is clicked
         *
         * @param contactOption
         * Contact option
         * @param accounts
         * all user accounts
         * @param serviceTypeVerifiers
         * service type verifiers
         */
        fun onContactOptionSelected(contactOption: ContactOption, accounts: List<Account>, serviceTypeVerifiers: List<ServiceOrderTypeVerifier?>?)

        /**
         * Checks if the given contact option is supported
         *
         * @param contactOption
         * Contact option
         * @return true if contact option is supported; false otherwise
         */
        fun isOptionSupported(contactOption: ContactOption?, accounts: List<Account>): Boolean

        /**
         * Shows a loading indicator
         */
        fun showLoadingIndicator()

        /**
         * Removes the loading indicator
         */
        fun removeLoadingIndicator()
    }

    companion object {
        private const val EXTRA_CONTACT_OPTIONS = "contactOptions"
        private const val EXTRA_SERVICE_ORDER_TYPE_VERIFIERS = "serviceOrderTypeVerifiers"
        private const val EXTRA_ACCOUNTS = "accounts"

        /**
         * Tag passed with every error dialog this fragment shows.
         */
        internal val TAG_ERROR_DIALOG = "errorDialog"

        fun create(): GeneralInquiryFragment {
            return GeneralInquiryFragment()
        }

        /**
         * Sorts by title using compareValues, which orders a null title before any non-null one.
         */
        private fun sort(contactOptions: ArrayList<ContactOption>?) {
            if (contactOptions != null) {
                Collections.sort(contactOptions, object : Comparator<ContactOption> {
                    override fun compare(first: ContactOption, second: ContactOption): Int {
                        return compareValues(first.title, second.title)
                    }
                })
            }
        }
    }

    /**
     * Each row shows the option's toString() in the simple_text view of the item layout.
     */
    private class ContactOptionAdapter(context: Context) :
            ArrayAdapter<ContactOption>(context, R.layout.general_inquiry_item, R.id.simple_text)
}
