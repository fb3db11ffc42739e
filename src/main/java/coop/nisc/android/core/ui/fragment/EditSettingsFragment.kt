/*
 * On view creation, the save button is wired and the progress view shown. The member's messenger
 * data is then fetched on the IO dispatcher and turned into one checkbox per contact. Each box
 * change calls the subclass hooks, and getCurrentUiState reads back the ticked contacts. A tap on
 * save sets the saving flag and calls saveContacts, and subclasses must clear the flag with
 * setSavingContacts to allow another save.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import coop.nisc.android.core.R
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.messenger.MessengerData
import coop.nisc.android.core.pojo.messenger.MessengerTransport
import coop.nisc.android.core.pojo.messenger.MessengerTransportType
import coop.nisc.android.core.server.provider.SettingsProvider
import coop.nisc.android.core.server.response.DataProviderException
import coop.nisc.android.core.ui.widget.ContentEmptyProgressView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Chooses which of the member's contacts get a notification (the category in the "notificationInfo" argument).
 * The contacts and current subscriptions come from the server; a contact starts ticked when it is subscribed to
 * the category. The save control hands over to [saveContacts].
 */
abstract class EditSettingsFragment : BaseFragment() {

    /** What the screen shows now: the ticked contacts. */
    class UiState(val contacts: List<MessengerTransport>)

    /**
     * These views are set in onViewCreated, so subclasses may use them only after calling
     * super.onViewCreated.
     */
    protected lateinit var accountDetailsCard: View
    protected lateinit var accountDetailsLabel: View
    protected lateinit var smsVariesLayout: View
    protected lateinit var emailVariesLayout: View
    protected lateinit var ivrVariesLayout: View
    protected lateinit var loadingView: ContentEmptyProgressView

    /**
     * Stays null until the load succeeds, so getSubscriberId returns null before then or after a
     * failed load.
     */
    private var messengerData: MessengerData? = null
    /**
     * Insertion order is kept, so the ticked contacts in UiState come in the order the boxes were
     * added.
     */
    private val contactBoxes = LinkedHashMap<CheckBox, MessengerTransport>()
    private var savingContacts = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_edit_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        accountDetailsCard = view.findViewById(R.id.account_details_card)
        accountDetailsLabel = view.findViewById(R.id.account_details_label)
        smsVariesLayout = view.findViewById(R.id.sms_varies_layout)
        emailVariesLayout = view.findViewById(R.id.email_varies_layout)
        ivrVariesLayout = view.findViewById(R.id.ivr_varies_layout)
        loadingView = view.findViewById(R.id.loading_indicator)
        // Repeated taps are ignored while the flag is set, until a subclass clears it.
        view.findViewById<View>(R.id.save_button).setOnClickListener {
            if (!savingContacts) {
                setSavingContacts(true)
                saveContacts()
            }
        }
        loadingView.showProgressView()
        lifecycleScope.launch {
            try {
                val data = withContext(Dispatchers.IO) {
                    // The provider is looked up through the global injector rather than an
                    // injected field.
                    SmartHubToothpick.getInjector().getInstance(SettingsProvider::class.java).messengerData
                }
                messengerData = data
                showContacts(view.findViewById(R.id.contacts_container), data)
            } catch (e: DataProviderException) {
                showMessageView(getString(R.string.generic_dialog_title_error), e.message, false)
            }
            loadingView.showContentView()
        }
    }

    private fun showContacts(container: LinearLayout, data: MessengerData) {
        // A contact starts ticked when it equals a transport subscribed to this category. If there
        // is no categoryId, only subscriptions with a null event name match.
        val subscribed = data.complexEventSubscriptions.orEmpty().filter { it.eventName == getCategoryId() }.map { it.transport }
        for (contact in data.contacts.orEmpty()) {
            val box = CheckBox(container.context)
            box.text = contact.address
            // The tick is set before the listener is attached, so the initial state does not
            // trigger the hooks.
            box.isChecked = contact in subscribed
            box.setOnCheckedChangeListener { _, _ ->
                createSubscriptions(HashSet(getCurrentUiState().contacts.filter { it.type == contact.type }.map { it.address }), contact.type)
                updateNewSubscriptions()
                setForceSaveEnabled()
            }
            contactBoxes[box] = contact
            container.addView(box)
        }
        // The per-type hook runs once for every transport type after all boxes exist.
        MessengerTransportType.values().forEach { checkIfAllAccountsEqual(it) }
        checkIfComplexContactsVaryBetweenEnabledAccountTypes()
    }

    fun getMessengerData(): MessengerData? = messengerData

    fun getSubscriberId(): String? = messengerData?.subscriberId

    fun getCategoryId(): String? = arguments?.getBundle("notificationInfo")?.getString("categoryId")

    /**
     * Built fresh from the boxes on each call, so it always reflects the current ticks.
     */
    fun getCurrentUiState() = UiState(contactBoxes.filterKeys { it.isChecked }.values.toList())

    fun setSavingContacts(saving: Boolean) {
        savingContacts = saving
    }

    /** Sends the chosen contacts' subscriptions to the server. */
    abstract fun saveContacts()

    /** Per-account hooks for subclasses that track subscriptions as the contacts are ticked. */
    open fun checkIfAllAccountsEqual(transportType: MessengerTransportType) {}

    open fun checkIfComplexContactsVaryBetweenEnabledAccountTypes() {}

    open fun createSubscriptions(selectedContacts: HashSet<String>, transportType: MessengerTransportType) {}

    open fun setForceSaveEnabled() {}

    open fun updateNewSubscriptions() {}
}
