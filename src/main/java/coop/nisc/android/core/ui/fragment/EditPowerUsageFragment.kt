/*
 * Edits power-usage notification contacts for the accounts, meters and thresholds passed in the
 * fragment arguments. Subscriptions are not tracked as the UI changes; the whole save request is
 * assembled when the user saves. onCreate reads the arguments and registers the view-model
 * observer. saveContacts then collects the existing category subscriptions and the contact
 * transports, builds the parameter and meter maps, and passes them to SaveContactViewModel. The
 * observer ends the saving state and shows a success or error message when the result arrives.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.messenger.MessengerTransport
import coop.nisc.android.core.pojo.messenger.MessengerTransportType
import coop.nisc.android.core.pojo.messenger.notification.EventSubscription
import coop.nisc.android.core.pojo.messenger.notification.PowerUsageNotification
import coop.nisc.android.core.pojo.messenger.notification.PowerUsageSaveRequest
import coop.nisc.android.core.viewmodel.LoadableResourceObserver
import coop.nisc.android.core.viewmodel.SaveContactViewModel
import java.util.LinkedList

class EditPowerUsageFragment : EditSettingsFragment() {

    private var selectedAccounts: ArrayList<Account> = arrayListOf()
    private var selectedMeters : ArrayList<String> = arrayListOf()
    /**
     * Maps each threshold setting key to its value; each entry becomes a one-element list in
     * notificationParameterSettings.
     */
    private var thresholds: HashMap<String, String> = hashMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            try {
                // A missing account or meter list falls back to an empty list, so the save sends
                // no account numbers or meters.
                selectedAccounts = getParcelableArrayList("coop.nisc.android.core.AccountList") ?: arrayListOf()
                selectedMeters = getStringArrayList("selectedMeters") ?: arrayListOf()
                // Any failure to read the thresholds as a map is rethrown with the activity in the
                // message.
                thresholds = getSerializable("powerUsageThresholds") as HashMap<String, String>
            } catch(e: TypeCastException) {
                throw TypeCastException("$activity error setting the notification information")
            }
        }

        // This must run before any save, because saveContactViewModel is lateinit and would throw
        // if used uninitialised.
        setupObserver()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hides the account details and per-transport "varies" layouts, since the checks that
        // would feed them are empty here.
        accountDetailsCard.visibility = View.GONE
        accountDetailsLabel.visibility = View.GONE
        smsVariesLayout.visibility = View.GONE
        emailVariesLayout.visibility = View.GONE
        ivrVariesLayout.visibility = View.GONE
    }

    /*
       Power Usage subscriptions are not tracked as the UI changes; they are constructed from the
       information the user entered in this fragment at the time of saving.
     */
    override fun saveContacts() {
        getCurrentSubscriptionsAndMessengerTransports()
        buildNewSubscriptions()

        // Nothing is saved unless the messenger data has a complex notification definition for
        // this category and a subscriber id exists. A null category id is sent as an empty string.
        getMessengerData()?.complexNotifications?.get(getCategoryId())?.let { definition ->
            val powerUsageSaveRequest = PowerUsageSaveRequest(currentSubscriptions, definition, getCategoryId() ?: "", newSubscriptionTransports, notificationParameterSettings, metersToExternalMeterBaseIds)
            getSubscriberId()?.let { saveContactViewModel.savePowerUsageSubscriptions(it, powerUsageSaveRequest) }
        }
    }

    /**
     * These base hooks have empty bodies because the request is built only in saveContacts.
     */
    override fun checkIfAllAccountsEqual(transportType: MessengerTransportType) {}

    override fun checkIfComplexContactsVaryBetweenEnabledAccountTypes() {}

    override fun createSubscriptions(selectedContacts: HashSet<String>, transportType: MessengerTransportType) {}

    override fun setForceSaveEnabled() {}

    override fun updateNewSubscriptions() {}

    /*
       Collects the existing subscriptions for this category and the transports of the current contacts
       so they can be sent to the API.
     */
    private fun getCurrentSubscriptionsAndMessengerTransports() {
        // Both start empty on each save, so a retried save sends each transport once.
        currentSubscriptions.clear()
        newSubscriptionTransports.clear()
        // The subscription scan runs once per contact, so with no contacts currentSubscriptions
        // stays empty even when matching subscriptions exist.
        getCurrentUiState().contacts.forEach { messengerTransport ->
            getMessengerData()?.complexEventSubscriptions?.forEach { complexEventSubscription ->
                if (complexEventSubscription.eventName == getCategoryId()) {
                    currentSubscriptions.add(complexEventSubscription)
                }
            }
            newSubscriptionTransports.add(messengerTransport)
        }
    }

    private val currentSubscriptions = HashSet<EventSubscription>()
    private val newSubscriptionTransports = LinkedList<MessengerTransport>()
    private val notificationParameterSettings = HashMap<String, List<String>>()
    /**
     * Filled by buildNewSubscriptions and never cleared, so a meter mapped on an earlier save
     * keeps its first base id.
     */
    private val metersToExternalMeterBaseIds = HashMap<String, String>()

    private fun buildNewSubscriptions() {
        // Built afresh on each save, so a retried save sends each account number once.
        notificationParameterSettings.clear()
        selectedAccounts.forEach { account ->
            val accountNumber = account.summary.id.acctNbr.toString()
            // Appends to the existing account-number list or starts one. For example, accounts 100
            // and 200 give ACCOUNT_NBR = ["100", "200"].
            notificationParameterSettings[PowerUsageNotification.ACCOUNT_NBR]?.let { accountNumbers ->
                (accountNumbers as MutableList).add(accountNumber)
            } ?: run {
                notificationParameterSettings[PowerUsageNotification.ACCOUNT_NBR] = mutableListOf(accountNumber)
            }

            account.detail.servLocs?.forEach { servLoc ->
                for ((meterNumber, externalBaseId) in servLoc.meterNumbersToExternalMeterBaseIds) {
                    // Only selected meters are kept, and the first service location that maps a
                    // meter wins.
                    if (metersToExternalMeterBaseIds[meterNumber] == null && selectedMeters.contains(meterNumber)) {
                        metersToExternalMeterBaseIds[meterNumber] = externalBaseId
                    }
                }
            }
        }

        // The selected meter list itself is stored as the meter parameter.
        notificationParameterSettings[PowerUsageNotification.METER_NUMBER] = selectedMeters
        // Thresholds are written last, so a threshold key equal to ACCOUNT_NBR or METER_NUMBER
        // replaces that entry. For example, {"limit": "500"} adds "limit" → ["500"].
        thresholds.forEach { setting ->
            notificationParameterSettings[setting.key] = arrayListOf(setting.value)
        }
    }

    private lateinit var saveContactViewModel: SaveContactViewModel


    fun setupObserver() {
        // The view model is scoped to this fragment.
        saveContactViewModel = ViewModelProviders.of(this).get(SaveContactViewModel::class.java)

        // Observed with the fragment as lifecycle owner. The first two callbacks both end the
        // saving state and restore the content view, differing only in the message shown; the
        // third shows the progress view.
        saveContactViewModel.liveComplexSubscriptions.observe(
            this,
            LoadableResourceObserver(
                {
                    setSavingContacts(false)
                    loadingView.showContentView()

                    // The message view appears only when messenger data is present.
                    getMessengerData()?.let {
                        showMessageView(getString(R.string.generic_dialog_title_success),
                            getString(R.string.manage_notifications_success_saving_subscriptions_message), true, false, "EditPowerUsageFragment")
                    }

                },
                {
                    setSavingContacts(false)
                    loadingView.showContentView()

                    getMessengerData()?.let {
                        showMessageView(getString(R.string.generic_dialog_title_error),
                            getString(R.string.manage_notifications_error_saving_subscriptions_message), false, false, "EditPowerUsageFragment")
                    }
                },
                {
                    loadingView.showProgressView()
                }
            )
        )
    }
}
