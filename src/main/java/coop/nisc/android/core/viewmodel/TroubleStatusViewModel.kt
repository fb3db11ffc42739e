package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.trouble.TmsPendingAndPastTroubleTickets
import coop.nisc.android.core.server.provider.TroubleTicketProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The member's TMS tickets from the server: loading, then the pending and past lists or the error. */
class TroubleStatusViewModel : ViewModel() {
    val liveTmsTickets = MutableLiveData<LoadableResource<TmsPendingAndPastTroubleTickets>>()

    fun getTmsTickets() {
        liveTmsTickets.value = LoadableResource.loading()
        viewModelScope.launch(Dispatchers.IO) {
            val result = try {
                LoadableResource.success(SmartHubToothpick.getInjector().getInstance(TroubleTicketProvider::class.java).tmsTickets)
            } catch (e: Exception) {
                LoadableResource.error<TmsPendingAndPastTroubleTickets>(e)
            }
            withContext(Dispatchers.Main) { liveTmsTickets.value = result }
        }
    }
}
