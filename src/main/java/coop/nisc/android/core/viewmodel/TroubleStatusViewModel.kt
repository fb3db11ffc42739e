package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.trouble.TmsPendingAndPastTroubleTickets
import coop.nisc.android.core.server.provider.TroubleTicketProvider

/** The member's TMS tickets from the server: loading, then the pending and past lists or the error. */
class TroubleStatusViewModel : ViewModel() {
    val liveTmsTickets = MutableLiveData<LoadableResource<TmsPendingAndPastTroubleTickets>>()

    fun getTmsTickets() =
        load(liveTmsTickets) { SmartHubToothpick.getInjector().getInstance(TroubleTicketProvider::class.java).tmsTickets }
}
