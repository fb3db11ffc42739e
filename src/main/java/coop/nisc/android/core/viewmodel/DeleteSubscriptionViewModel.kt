package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.messenger.MessengerData
import coop.nisc.android.core.pojo.messenger.notification.EventSubscription
import coop.nisc.android.core.server.provider.SettingsProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Deletes one notification subscription; the answer is the member's messenger data as stored. */
class DeleteSubscriptionViewModel : ViewModel() {

    private val settingsProvider = SmartHubToothpick.getInjector().getInstance(SettingsProvider::class.java)

    val liveSubscriptionData = MutableLiveData<LoadableResource<MessengerData>>()

    fun isLoading(): Boolean = liveSubscriptionData.value?.status == LoadableResource.Status.LOADING

    fun deleteSubscription(subscription: EventSubscription?) {
        liveSubscriptionData.value = LoadableResource.loading()
        viewModelScope.launch {
            liveSubscriptionData.value = try {
                LoadableResource.success(withContext(Dispatchers.IO) { settingsProvider.deleteSubscription(subscription) })
            } catch (e: Exception) {
                LoadableResource.error(e)
            }
        }
    }
}
