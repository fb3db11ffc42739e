/*
 * Deletes a notification subscription through SettingsProvider using the shared load helper. That
 * helper posts loading, then the returned MessengerData or the error, to one live data.
 */
package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.messenger.MessengerData
import coop.nisc.android.core.pojo.messenger.notification.EventSubscription
import coop.nisc.android.core.server.provider.SettingsProvider

/** Deletes one notification subscription; the answer is the member's messenger data as stored. */
class DeleteSubscriptionViewModel : ViewModel() {

    /**
     * Looked up once, when the view model is built, and reused for every delete.
     */
    private val settingsProvider = SmartHubToothpick.getInjector().getInstance(SettingsProvider::class.java)

    val liveSubscriptionData = MutableLiveData<LoadableResource<MessengerData>>()

    /**
     * It is true from a delete call until its result is posted, and false before any call.
     */
    fun isLoading(): Boolean = liveSubscriptionData.value?.status == LoadableResource.Status.LOADING

    fun deleteSubscription(subscription: EventSubscription?) =
        load(liveSubscriptionData) { settingsProvider.deleteSubscription(subscription) }
}
