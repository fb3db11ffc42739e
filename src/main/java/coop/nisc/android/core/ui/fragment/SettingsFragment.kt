/*
 * Builds the settings screen from the coop configuration and stored preferences. Configuration
 * flags decide which rows show, and each row is wired to the screen it opens. onCreate loads the
 * accounts and configuration, onCreateView finds the views and applies the visibility rules, and
 * onViewCreated runs the bind methods; onResume rebinds account information each time the fragment
 * comes back. Provider-switching rows are inflated into providersContainer, a deletion goes
 * through a confirmation dialog, and serviceProviderToDelete survives recreation through the saved
 * state. A static helper in the companion lets deleteServiceProvider() remove the pending provider
 * and rebuild the rows of the fragment whose view was created last.
 */
package coop.nisc.android.core.ui.fragment

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import coop.nisc.android.core.R
import coop.nisc.android.core.ServiceProviderContext
import coop.nisc.android.core.application.NiscMobileApplication
import coop.nisc.android.core.event.preference.PreferenceClickedEvent
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.gadget.HomeGadgets
import coop.nisc.android.core.pojo.utility.ConfigurationManager
import coop.nisc.android.core.pojo.utility.CoopConfiguration
import coop.nisc.android.core.pojo.utility.CoopSettings
import coop.nisc.android.core.pojo.utility.ServiceProvider
import coop.nisc.android.core.preference.PreferenceManager
import coop.nisc.android.core.receiver.AutoLogoutReceiver
import coop.nisc.android.core.ui.activity.AcknowledgementsActivity
import coop.nisc.android.core.ui.activity.ManageContactsActivity
import coop.nisc.android.core.ui.activity.ManageNotificationsActivity
import coop.nisc.android.core.ui.activity.ManagePaymentMethodsActivity
import coop.nisc.android.core.ui.activity.ManageRegisteredAccountsActivity
import coop.nisc.android.core.ui.activity.PaperlessBillSettingsActivity
import coop.nisc.android.core.ui.activity.SecuritySettingsActivity
import coop.nisc.android.core.ui.activity.SelectAccountForMeterDescriptionActivity
import coop.nisc.android.core.ui.activity.SelectAccountForUpdateBillingAddressActivity
import coop.nisc.android.core.ui.activity.SettingsActivity
import coop.nisc.android.core.ui.activity.SimpleWebViewActivity
import coop.nisc.android.core.ui.activity.WelcomeActivity
import coop.nisc.android.core.ui.dialog.ConfirmationDialogFragment
import coop.nisc.android.core.ui.widget.CustomSwitch
import coop.nisc.android.core.ui.widget.FloatingEditText
import coop.nisc.android.core.util.ActivityHelper
import coop.nisc.android.core.util.UtilAccount
import coop.nisc.android.core.util.UtilAnalytics
import coop.nisc.android.core.util.UtilAuth
import coop.nisc.android.core.util.UtilPrimaryColors
import javax.inject.Inject

class SettingsFragment : BaseFragment() {
    /**
     * The first two are fragment-manager tags for the delete and clear-cache confirmation dialogs;
     * SERVICE_PROVIDER_TO_DELETE is the bundle key for the pending provider.
     */
    private val DELETE_PROVIDER = "deleteProvider"
    private val CLEAR_CACHE = "clearCache"
    private val SERVICE_PROVIDER_TO_DELETE = "serviceProviderToDelete"
    /**
     * Set when a trash icon is tapped and null until then; the companion helper's delete() removes
     * whatever it holds.
     */
    private var serviceProviderToDelete: ServiceProvider? = null
    /**
     * The bind methods look up divider views through this, so they can only run after onCreateView
     * has inflated it.
     */
    private lateinit var root: View

    //Account Info
    private lateinit var serviceProviderLabel: TextView
    private lateinit var serviceProvider: EditText
    private lateinit var email: EditText
    private lateinit var identity: FloatingEditText
    private lateinit var registeredAccounts: TextView
    private lateinit var security: TextView
    private lateinit var updateAddress: TextView

    //Notifications
    private lateinit var contactMethods: TextView
    private lateinit var manageNotifications: TextView

    //Other Settings
    private lateinit var paperlessBilling: TextView
    private lateinit var storedPaymentAccounts: TextView
    private lateinit var updateMeterDescriptions: TextView
    private lateinit var clearCache: TextView
    private lateinit var signOut: TextView
    private lateinit var autoSignOutSwitch: CustomSwitch

    //About Information
    private lateinit var aboutNISC: TextView
    private lateinit var privacyPolicy: TextView
    private lateinit var version: TextView
    private lateinit var acknowledgements: TextView

    //Service Provider Switching
    lateinit var providersContainer: LinearLayout
    /**
     * Loaded in onCreate and reloaded on each paperless-billing tap, so that screen gets the
     * current active accounts.
     */
    lateinit var accounts: ArrayList<Account>

    /**
     * Assigned in onCreate before any view exists; bindAccountInformation,
     * bindNotificationPreferences and showNotificationsPreference all read its settings.
     */
    private lateinit var configuration: CoopConfiguration

    @Inject
    lateinit var configManager: ConfigurationManager

    @Inject
    lateinit var preferenceManager: PreferenceManager

    @Inject
    lateinit var serviceProviderContext: ServiceProviderContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded before the view exists because onCreateView and bindOtherSettings read it to
        // decide the meter-description and paperless-billing rows.
        accounts = accountRepository.getAccounts(null)

        // Any failure here is rethrown as IllegalStateException with the cause attached, so the
        // fragment never goes on without a configuration.
        try {
            configuration = configurationManager.coopConfiguration
        } catch (e: Exception) {
            throw IllegalStateException(
                "An error occurred while getting the current configuration.",
                e
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        root = inflater.inflate(R.layout.settings, container, false)

        //Account Info
        serviceProvider = root.findViewById(R.id.service_provider)
        serviceProviderLabel = root.findViewById(R.id.service_provider_lbl)
        email = root.findViewById(R.id.email)

        clearCache = root.findViewById(R.id.clear_cache)

        //Notifications
        contactMethods = root.findViewById(R.id.contact_methods)

        //Security
        security = root.findViewById(R.id.security)

        //Other Settings
        manageNotifications = root.findViewById(R.id.manage_notifications)
        paperlessBilling = root.findViewById(R.id.paperless_billing)
        registeredAccounts = root.findViewById(R.id.registered_accounts)
        identity = root.findViewById(R.id.identity)
        storedPaymentAccounts = root.findViewById(R.id.stored_payment_accounts)
        updateMeterDescriptions = root.findViewById(R.id.meter_descriptions)

        //About Information
        aboutNISC = root.findViewById(R.id.about_nisc)
        privacyPolicy = root.findViewById(R.id.privacy_policy)
        acknowledgements = root.findViewById(R.id.acknowledgements)

        //Service Provider Switching
        autoSignOutSwitch = root.findViewById(R.id.auto_sign_out_switch)
        signOut = root.findViewById(R.id.sign_out)
        providersContainer = root.findViewById(R.id.providers_container)
        version = root.findViewById(R.id.version_text)
        updateAddress = root.findViewById(R.id.update_address)

        // Every row hidden below also hides its divider, so no stray separator is left where the
        // row was.
        val settings = coopConfiguration.settings

        // When no security option applies, the auto sign-out switch and its divider are shown
        // directly on this screen and the security row is removed; otherwise the layout's own
        // visibility stands.
        if (!allowSecurityOptions(settings)) {
            root.findViewById<View>(R.id.auto_sign_out_container).visibility = View.VISIBLE
            root.findViewById<View>(R.id.auto_sign_out_divider).visibility = View.VISIBLE
            security.visibility = View.GONE
            root.findViewById<View>(R.id.security_divider).visibility = View.GONE
        }

        if (!settings.showStoredPaymentAccountsScreen) {
            storedPaymentAccounts.visibility = View.GONE
            root.findViewById<View>(R.id.stored_payment_divider).visibility = View.GONE
        }

        if (!settings.showUpdateContactInfo) {
            updateAddress.visibility = View.GONE
            root.findViewById<View>(R.id.update_address_divider).visibility = View.GONE
        }

        if (!settings.showUpdatePrintedBills) {
            paperlessBilling.visibility = View.GONE
            root.findViewById<View>(R.id.paperless_billing_divider).visibility = View.GONE
        }

        // The row needs all three conditions: the flag is on, at least one account is not
        // inactive, and the available systems include "CIS". If every account is inactive, the row
        // is hidden even with the flag set.
        val showUpdateMeterDescriptions: Boolean =
            (settings.showUpdateMeterDescription && !UtilAccount.allAccountsAreInactive(
                accounts
            )) && (coopConfiguration.availableSystems.contains("CIS"))

        if (!showUpdateMeterDescriptions) {
            updateMeterDescriptions.visibility = View.GONE
            root.findViewById<View>(R.id.meter_description_divider).visibility = View.GONE
        }

        // Restores the pending provider so that a confirmation dialog shown again after recreation
        // still has a target.
        if (savedInstanceState != null) {
            serviceProviderToDelete =
                savedInstanceState.getParcelable(SERVICE_PROVIDER_TO_DELETE)
        }

        // Stored in the companion so deleteServiceProvider() reaches the fragment whose view was
        // created last. Each onCreateView replaces it and onDestroyView clears it.
        serviceProviderHelper = object : ServiceProviderHelper {
            // Removes the pending provider from the context and from the local list. It then
            // empties the container before rebuilding, because bindProviderSwitchingSettings only
            // appends rows and would otherwise duplicate them.
            override fun delete() {
                val providers = serviceProviderContext!!.available

                serviceProviderContext!!.remove(serviceProviderToDelete, context)

                providers.remove(serviceProviderToDelete)
                providersContainer.removeAllViews()

                bindProviderSwitchingSettings()
            }
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the helper here means a later deleteServiceProvider() call does nothing instead
        // of reaching this fragment's discarded views.
        serviceProviderHelper = null
    }

    /**
     * Analytics page id, built from the settings gadget's name.
     */
    override fun getPageId(): String {
        return UtilAnalytics.buildPageView(HomeGadgets.SETTINGS_GADGET.name)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Paired with the restore in onCreateView; a null pending provider is written as null.
        outState.putParcelable(SERVICE_PROVIDER_TO_DELETE, serviceProviderToDelete)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val globalSharedPreferences = preferenceManager.globalPreferences
        // A missing auto_logout value reads as false; bindOtherSettings sets the switch again
        // before attaching its listener.
        autoSignOutSwitch.isChecked = globalSharedPreferences.getBoolean("auto_logout", false)

        bindPreferences()
    }

    /**
     * Each bind method runs once per view. bindAccountInformation also runs again from onResume,
     * where it only replaces the same texts and listeners.
     */
    private fun bindPreferences() {
        bindAccountInformation()
        bindAboutInformation()
        bindOtherSettings()
        bindProviderSwitchingSettings()

        if (showNotificationsPreference()) {
            bindNotificationPreferences()
        } else {
            hideNotificationPreferences()
        }
    }

    /**
     * Refreshes the provider name, email and identity each time the fragment comes back, so
     * preference values stored while another screen was open show up.
     */
    override fun onResume() {
        super.onResume()
        bindAccountInformation()
    }

    private fun bindAccountInformation() {
        // When isNegril is true the displayed name comes from coopDetail; otherwise it comes from
        // the configuration loaded in onCreate.
        if (serviceProviderContext.isNegril) {
            serviceProvider.setText(coopDetail.name)
        } else {
            serviceProvider.setText(configuration.name)
        }

        serviceProvider.isEnabled = false
        email.isEnabled = false
        val providerSharedPreferences = preferenceManager.providerPreferences
        // A missing auth_source reads as an empty string, which fails the check below. The
        // comparison ignores case, so "active_directory" also matches.
        val authSource = providerSharedPreferences.getString("auth_source", "")!!
        // For ACTIVE_DIRECTORY the first field shows the stored user under a "Username" hint, and
        // the identity field shows the stored email. Tapping identity posts a preference-click
        // event on the bus. Missing values appear as "error".
        if ("ACTIVE_DIRECTORY".equals(authSource, true)) {
            email.setHint("Username")
            email.setText(providerSharedPreferences.getString("user", "error"))
            identity.visibility = View.VISIBLE
            identity.setText(providerSharedPreferences.getString("email", "error"))
            identity.setOnClickListener {
                trackEvent("buttonClick", "identity", 0L)
                bus!!.post(PreferenceClickedEvent(getString(R.string.pref_key_identity)))
            }
            identity.isEnabled = false
        } else {
            email.setText(providerSharedPreferences.getString("email", "error"))
        }
        registeredAccounts.setOnClickListener {
            trackEvent(
                "buttonClick",
                "manageRegisteredAccounts",
                0L
            )
            startActivity(
                Intent(
                    activity,
                    ManageRegisteredAccountsActivity::class.java
                )
            )
        }
        // A hidden row keeps its listener, but the row can no longer be tapped.
        if (!configuration.settings.showManageAccounts) {
            registeredAccounts.visibility = View.GONE
            root.findViewById<View>(R.id.registered_accounts_divider).visibility = View.GONE
        }

        security.setOnClickListener { startActivity(Intent(activity, SecuritySettingsActivity::class.java)) }

        storedPaymentAccounts.setOnClickListener { startActivity(Intent(activity, ManagePaymentMethodsActivity::class.java)) }

        updateMeterDescriptions.setOnClickListener { startActivity(Intent(activity, SelectAccountForMeterDescriptionActivity::class.java)) }
        updateAddress.setOnClickListener { startActivity(Intent(activity, SelectAccountForUpdateBillingAddressActivity::class.java)) }
    }

    private fun bindAboutInformation() {
        //Custom mode cannot link to the About page
        if (NiscMobileApplication.Mode.custom != NiscMobileApplication.getMode()) {
            // Opens the web view activity, with the title and address passed as intent extras.
            aboutNISC.setOnClickListener { v: View? ->
                trackEvent("buttonClick", "aboutNisc", 0L)
                val intent = Intent(activity, SimpleWebViewActivity::class.java)
                intent.putExtra("coop.nisc.android.core.SimpleWebViewTitle", getString(R.string.settings_label_about_nisc))
                intent.putExtra("coop.nisc.android.core.SimpleWebViewUri", "https://www.vendor.example/about")
                startActivity(intent)
            }
        } else {
            aboutNISC.visibility = View.GONE
            root.findViewById<View>(R.id.about_nisc_divider).visibility = View.GONE
        }

        privacyPolicy.setOnClickListener {
            trackEvent(
                "buttonClick",
                "privacyPolicy",
                0L
            )
            val intent = Intent(activity, SimpleWebViewActivity::class.java)
            intent.putExtra(
                "coop.nisc.android.core.SimpleWebViewTitle",
                getString(R.string.settings_label_privacy_policy)
            )
            intent.putExtra(
                "coop.nisc.android.core.SimpleWebViewUri",
                "http://www.vendor.example/SmartHub/privacy-policy-smarthub.htm"
            )
            startActivity(intent)
        }

        acknowledgements.setOnClickListener {
            trackEvent(
                "buttonClick",
                "acknowledgements",
                0L
            )
            val intent = Intent(activity, AcknowledgementsActivity::class.java)
            startActivity(intent)
        }

        // Reads versionName for the app's own package; any exception leaves the text "Unknown".
        try {
            val component = ComponentName(requireActivity(), SettingsActivity::class.java)
            val packageInfo =
                requireActivity().packageManager.getPackageInfo(component.packageName, 0)
            // In prod mode (compared without case) only the versionName shows. Any other mode is
            // prefixed with its name, giving "<mode> <versionName>".
            if ("prod".equals(NiscMobileApplication.getMode().name, ignoreCase = true)) {
                version.text = packageInfo.versionName
            } else {
                version.text = NiscMobileApplication.getMode().name + " " + packageInfo.versionName
            }
        } catch (e: Exception) {
            version.text = "Unknown"
        }
    }

    private fun bindOtherSettings() {
        val globalSharedPreferences = preferenceManager.globalPreferences

        // Sign-out is not done here; a preference-click event carrying the sign-out key is posted
        // on the bus instead.
        signOut.setOnClickListener { view: View? ->
            trackEvent("buttonClick", "signout", 0L)
            bus!!.post(PreferenceClickedEvent(getString(R.string.pref_key_signout)))
        }

        autoSignOutSwitch.isChecked = globalSharedPreferences.getBoolean("auto_logout", false)
        // Each toggle is saved at once (apply() writes to disk asynchronously) and passed to
        // AutoLogoutReceiver, as the security screen's copy of this switch does.
        autoSignOutSwitch.setListener {
            globalSharedPreferences.edit().putBoolean("auto_logout", autoSignOutSwitch.isChecked).apply()
            AutoLogoutReceiver.setAutoLogout(autoSignOutSwitch.isChecked)
        }

        // Asks for a yes/no confirmation, shown under the CLEAR_CACHE tag.
        clearCache.setOnClickListener {
            ConfirmationDialogFragment.newInstance(
                getString(R.string.settings_clear_cache_title),
                getString(R.string.settings_clear_cache_message),
                false,
                ConfirmationDialogFragment.Buttons.YES_NO
            ).show(parentFragmentManager, CLEAR_CACHE)
        }

        // The row is hidden when every account is inactive with no balance. This branch never
        // shows the row again if showUpdatePrintedBills already hid it in onCreateView.
        if (!UtilAccount.allAccountsAreInactiveWithNoBalance(accounts)) {
            paperlessBilling.setOnClickListener {
                accounts = accountRepository!!.getAccounts(null)
                trackEvent("buttonClick", "paperlessBilling", 0L)
                val intent = Intent(activity, PaperlessBillSettingsActivity::class.java)
                intent.putParcelableArrayListExtra(
                    "coop.nisc.android.core.AccountList",
                    UtilAccount.getActiveAccounts(accounts)
                )
                // Started through the host activity with request code 0, so the result goes to the
                // activity rather than to this fragment. A null activity skips the launch.
                activity?.startActivityForResult(
                    intent,
                    0
                )
            }
        } else {
            paperlessBilling.visibility = View.GONE
            root.findViewById<View>(R.id.paperless_billing_divider).visibility = View.GONE
        }
    }

    /**
     * Appends an "add new provider" row that opens WelcomeActivity, then one row for each provider
     * other than the current one. In custom mode the whole provider group is hidden instead.
     */
    private fun bindProviderSwitchingSettings() {
        if (NiscMobileApplication.Mode.custom != NiscMobileApplication.getMode()) {
            val providers = serviceProviderContext!!.available

            val inflater = LayoutInflater.from(context)

            val providerView =
                inflater.inflate(R.layout.provider_entry, providersContainer, false)
            providerView?.findViewById<TextView>(R.id.provider)?.setText(R.string.add_new_provider)
            providerView?.findViewById<TextView>(R.id.user)?.visibility = View.GONE
            providerView?.findViewById<ImageView>(R.id.trash_can)?.visibility = View.GONE

            providerView.setOnClickListener { v: View? -> startActivity(Intent(context, WelcomeActivity::class.java)) }

            providersContainer.addView(providerView)

            // With three providers available, the current one is removed and two rows are added;
            // with only one, just the add row appears.
            if (providers != null && providers.size > 1) {
                providers.remove(serviceProviderContext.current)

                val providersToSharedPreferences =
                    preferenceManager.getAllProviderPreferences(context)

                for (provider in providers) {
                    val providerView =
                        inflater.inflate(R.layout.provider_entry, providersContainer, false)
                    val providerText = providerView.findViewById<TextView>(R.id.provider)
                    val userText = providerView.findViewById<TextView>(R.id.user)
                    val deleteIcon = providerView.findViewById<ImageView>(R.id.trash_can)
                    UtilPrimaryColors.setSVGAsPrimaryColor(deleteIcon)

                    // Name and email come from that provider's preference set. If there is no
                    // entry, both texts end up empty, and an empty user line is hidden.
                    val preferences = providersToSharedPreferences[provider]
                    providerText.text = preferences?.getString("coopName", "")
                    userText.text = preferences?.getString("email", "")

                    if (userText.text.isEmpty()) {
                        userText.visibility = View.GONE
                    }

                    // Tapping a row logs into that provider; if the fragment is no longer
                    // attached, context is null and nothing happens.
                    providerView.setOnClickListener {
                        context?.let { activityContext ->
                            ActivityHelper.loginToExistingServiceProvider(
                                provider,
                                serviceProviderContext, activityContext
                            )
                        }
                    }

                    deleteIcon.setOnClickListener {
                        // Stored in the field, and so in the saved state, before the dialog shows;
                        // the confirm listener below acts on the captured provider directly.
                        serviceProviderToDelete = provider

                        val dialog = ConfirmationDialogFragment.newInstance(
                            this.getString(R.string.settings_delete_provider_title),
                            this.getString(
                                R.string.settings_delete_provider_message,
                                providerText.text
                            ),
                            false,
                            ConfirmationDialogFragment.Buttons.YES_NO
                        )
                        dialog.setConfirmationDialogListener(
                            object : ConfirmationDialogFragment.ConfirmationDialogListener {
                                override fun onConfirm() {
                                    serviceProviderContext.remove(provider, context)
                                    providers.remove(provider)
                                    // Only this row is removed, whereas the companion helper's
                                    // delete() rebuilds the whole list.
                                    providersContainer.removeView(providerView)
                                }

                                override fun onCancel() {
                                }
                            }
                        )
                        dialog.show(parentFragmentManager, DELETE_PROVIDER)
                    }

                    providersContainer.addView(providerView)
                }
            }
        } else {
            root.findViewById<LinearLayout>(R.id.provider_group_container).visibility = View.GONE
        }
    }

    /**
     * Only an explicit true shows the notification rows; any other value sends bindPreferences to
     * hideNotificationPreferences.
     */
    private fun showNotificationsPreference(): Boolean {
        return configuration.settings.showNotifications == true
    }

    private fun bindNotificationPreferences() {
        contactMethods.setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    ManageContactsActivity::class.java
                )
            )
        }

        manageNotifications.setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    ManageNotificationsActivity::class.java
                )
            )
        }

        // Manage notifications is hidden only when condensed notifications are not enabled but are
        // forced. For example, enable false with force true hides it; with enable true the row
        // stays, whatever force says.
        if (!configuration.settings.enableCondensedNotifications) {
            if (configuration.settings.forceCondensedNotifications) {
                manageNotifications.visibility = View.GONE
                root.findViewById<View>(R.id.manage_notifications_divider).visibility = View.GONE
            }
        }
    }

    private fun hideNotificationPreferences() {
        manageNotifications.visibility = View.GONE
        root.findViewById<View>(R.id.manage_notifications_divider).visibility = View.GONE

        contactMethods.visibility = View.GONE
        root.findViewById<View>(R.id.contact_information_divider).visibility = View.GONE
    }

    /**
     * True if any one holds: fingerprint auth is usable on this device, two-factor is on, or
     * hint-question or user/password updates are shown. When all are false, onCreateView swaps the
     * security row for the auto sign-out switch.
     */
    private fun allowSecurityOptions(coopSettings: CoopSettings): Boolean {
        return (UtilAuth.canUseFingerprintAuth(context)
                || coopSettings.twoFactorEnabled
                || coopSettings.showUpdateHintQuestions
                || coopSettings.showUpdateUserPass)
    }

    /**
     * Set by the fragment whose view was created last, so the static deleteServiceProvider() can
     * act on it.
     */
    interface ServiceProviderHelper {
        fun delete()
    }

    companion object {
        /**
         * The lint warning is suppressed because the anonymous helper holds the fragment and its
         * views; onDestroyView sets the helper back to null.
         */
        @SuppressLint("StaticFieldLeak")
        private var serviceProviderHelper: ServiceProviderHelper? = null

        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }

        /**
         * Does nothing unless a fragment's view exists and has set the helper.
         */
        fun deleteServiceProvider() {
            if (serviceProviderHelper != null) {
                serviceProviderHelper!!.delete()
            }
        }
    }
}
