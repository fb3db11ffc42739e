/*
 * Shows who is told when service is restored, collects a call-back number and a store choice, and
 * reports the member's answer as an event on the bus. newInstance puts the e-mail, account,
 * service location and registered contacts in the arguments, and onCreateView reads them back and
 * wires the two buttons.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import coop.nisc.android.core.R
import coop.nisc.android.core.event.servicestatus.OutageContactSettingsCancelledEvent
import coop.nisc.android.core.event.servicestatus.OutageContactSettingsCompletedEvent
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.messenger.contact.RegisteredContact
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation

/**
 * Before an outage report: shows where the member is told of the restore, and takes a call-back
 * number for this report (stored for later reports when asked). The answer goes out on the bus.
 */
class OutageContactSettingsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_outage_contact_settings, container, false)
        val args = requireArguments()
        // newInstance accepts a null contact list, so orEmpty treats missing and empty lists
        // alike, and both show the none message built with the e-mail.
        val contacts = args.getParcelableArrayList<RegisteredContact>(CONTACTS).orEmpty()
        view.findViewById<TextView>(R.id.outage_restore_contacts).text =
            if (contacts.isEmpty()) getString(R.string.outage_contacts_none, args.getString(EMAIL))
            else contacts.joinToString("\n") { it.destination ?: "" }
        val number = view.findViewById<EditText>(R.id.outage_callback_number)
        val store = view.findViewById<CheckBox>(R.id.outage_store_callback)
        view.findViewById<View>(R.id.outage_contact_continue).setOnClickListener {
            // The account and location go back out as they came in. The number is sent as typed,
            // untrimmed and possibly empty, since nothing here checks it.
            bus.post(OutageContactSettingsCompletedEvent(args.getParcelable(ACCOUNT), args.getParcelable(LOCATION),
                store.isChecked, number.text.toString()))
        }
        // Neither button closes the fragment here; each only posts its event.
        view.findViewById<View>(R.id.outage_contact_cancel).setOnClickListener { bus.post(OutageContactSettingsCancelledEvent()) }
        return view
    }

    companion object {
        val TAG = "OutageContactSettingsFragment"
        private const val EMAIL = "email"
        private const val ACCOUNT = "account"
        private const val LOCATION = "location"
        private const val CONTACTS = "contacts"

        fun newInstance(email: String, account: Account, location: ServiceLocation, contacts: ArrayList<RegisteredContact>?) =
            OutageContactSettingsFragment().apply {
                arguments = Bundle().apply {
                    putString(EMAIL, email)
                    putParcelable(ACCOUNT, account)
                    putParcelable(LOCATION, location)
                    putParcelableArrayList(CONTACTS, contacts)
                }
            }
    }
}
