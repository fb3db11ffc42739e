package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.contactus.ContactOption
import coop.nisc.android.core.pojo.contactus.ServiceOrderTypeVerifier
import coop.nisc.android.core.pojo.messenger.OpenEvent
import coop.nisc.android.core.pojo.messenger.contact.RegisteredContact
import coop.nisc.android.core.server.provider.ContactProvider

/** Runs one contact-us server call into the live data: loading, then the result or the error. */
private fun <T> ViewModel.loadContactUs(target: MutableLiveData<LoadableResource<T>>, work: (ContactProvider) -> T) =
    load(target) { work(SmartHubToothpick.getInjector().getInstance(ContactProvider::class.java)) }

/** The co-op's contact options. */
class ContactOptionsViewModel : ViewModel() {
    val liveContactOptions = MutableLiveData<LoadableResource<List<ContactOption>>>()

    fun getContactOptions() = loadContactUs(liveContactOptions) { it.contactOptions }
}

/** The server's answer on which service orders may be placed where. */
class ServiceOrderProviderViewModel : ViewModel() {
    val liveVerifiers = MutableLiveData<LoadableResource<List<ServiceOrderTypeVerifier>>>()

    fun verifyServiceOrderTypes(verifiers: ArrayList<ServiceOrderTypeVerifier>) =
        loadContactUs(liveVerifiers) { it.verifyServiceOrderTypes(verifiers) }
}

/** The member's contacts registered for some events. */
class SubscribedContactsViewModel : ViewModel() {
    val liveContacts = MutableLiveData<LoadableResource<List<RegisteredContact>>>()

    fun getContacts(openEvents: List<OpenEvent>, userIdentifier: String) =
        loadContactUs(liveContacts) { it.getRegisteredContacts(openEvents, userIdentifier) }
}
