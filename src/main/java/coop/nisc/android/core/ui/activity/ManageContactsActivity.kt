/*
 * Lists the messenger contacts the server returns, adds one the member types in, and deletes a
 * tapped one after confirmation. Each server call goes through call, and each successful load, add
 * or delete hands back MessengerData. show turns that data into both the list and the contacts
 * field. List positions index into contacts, and toRemove holds the tapped contact until the
 * dialog's Yes.
 */
package coop.nisc.android.core.ui.activity

import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.util.Patterns
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.messenger.MessengerData
import coop.nisc.android.core.pojo.messenger.MessengerTransport
import coop.nisc.android.core.pojo.messenger.MessengerTransportType
import coop.nisc.android.core.server.provider.SettingsProvider
import coop.nisc.android.core.ui.dialog.ConfirmationDialogFragment
import coop.nisc.android.core.util.UtilInputValidation

/**
 * The signed-in member's notification contacts (the messenger contacts the server keeps): listed, one added (an
 * e-mail address or a phone number, checked as the two-factor and trouble-report forms check them) and a tapped one
 * removed once confirmed.
 */
class ManageContactsActivity : BaseActivity(), ConfirmationDialogFragment.ConfirmationDialogListener {
    /**
     * A getter, so the provider is fetched from the injector on each use.
     */
    private val provider: SettingsProvider get() = injector.getInstance(SettingsProvider::class.java)
    private var contacts: List<MessengerTransport> = emptyList()
    private var toRemove: MessengerTransport? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        isLoggedIn = true
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_label_contact_methods)
        setContentView(R.layout.activity_manage_contacts)
        findViewById<ListView>(R.id.contact_list).setOnItemClickListener { _, _, position, _ ->
            toRemove = contacts[position]
            ConfirmationDialogFragment.newInstance(getString(R.string.manage_contacts_remove_title),
                getString(R.string.manage_contacts_remove_message, contacts[position].address), true, ConfirmationDialogFragment.Buttons.YES_NO)
                .show(supportFragmentManager, "removeContact")
        }
        val address = findViewById<EditText>(R.id.contact_address)
        findViewById<View>(R.id.add_contact_button).setOnClickListener {
            val text = address.text.toString().trim()
            // Text containing '@' must be an e-mail address and is never tried as a phone number.
            // For example, "a@b" fails the pattern, which needs a dot after the @, and is
            // rejected.
            val contact = when {
                text.contains('@') -> if (Patterns.EMAIL_ADDRESS.matcher(text).matches()) MessengerTransport(MessengerTransportType.EMAIL, text) else null
                // Phone numbers are stored without separators, so "555-123-4567" is sent as
                // "5551234567".
                UtilInputValidation.isPhoneNumberValid(text) -> MessengerTransport(MessengerTransportType.SMS, PhoneNumberUtils.stripSeparators(text))
                else -> null
            }
            if (contact == null) {
                address.error = getString(R.string.manage_contacts_error_invalid)
            } else {
                call({ provider.addContact(contact) }) {
                    // The field is cleared only after the server has added the contact.
                    address.text.clear()
                    show(it)
                }
            }
        }
        call({ provider.messengerData }) { show(it) }
    }

    private fun show(data: MessengerData) {
        // A null contact list shows as empty.
        contacts = data.contacts.orEmpty()
        findViewById<ListView>(R.id.contact_list).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, contacts.map {
            getString(if (it.type == MessengerTransportType.EMAIL) R.string.manage_contacts_email else R.string.manage_contacts_phone, it.address)
        })
    }

    override fun confirmDialogYesClicked(tag: String?) {
        toRemove?.let { contact -> call({ provider.deleteContact(contact) }) { show(it) } }
    }
}
