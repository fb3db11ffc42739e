package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.messenger.MessengerData
import coop.nisc.android.core.pojo.messenger.notification.EventSubscription
import coop.nisc.android.core.pojo.messenger.notification.PowerUsageSaveRequest
import coop.nisc.android.core.server.provider.SettingsProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Saves notification subscriptions; the answer is the member's messenger data as stored. */
class SaveContactViewModel : ViewModel() {

    private val settingsProvider = SmartHubToothpick.getInjector().getInstance(SettingsProvider::class.java)

    val liveComplexSubscriptions = MutableLiveData<LoadableResource<MessengerData>>()

    fun savePowerUsageSubscriptions(subscriberId: String, request: PowerUsageSaveRequest) =
        save { settingsProvider.savePowerUsageSubscriptions(subscriberId, request) }

    fun addSubscriptions(subscriberId: String, subscriptions: List<EventSubscription>) =
        save { settingsProvider.addSubscriptions(subscriberId, subscriptions) }

    private fun save(call: () -> MessengerData) {
        liveComplexSubscriptions.value = LoadableResource.loading()
        viewModelScope.launch {
            liveComplexSubscriptions.value = try {
                LoadableResource.success(withContext(Dispatchers.IO) { call() })
            } catch (e: Exception) {
                LoadableResource.error(e)
            }
        }
    }
}
