/*
 * Saves notification subscriptions through SettingsProvider, either as one power-usage request or
 * as a list of event subscriptions. Both go through the shared load helper into the same live
 * data. Observers therefore see loading, then the stored MessengerData or the error, for each save
 * in the order the saves finish.
 */
package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.messenger.MessengerData
import coop.nisc.android.core.pojo.messenger.notification.EventSubscription
import coop.nisc.android.core.pojo.messenger.notification.PowerUsageSaveRequest
import coop.nisc.android.core.server.provider.SettingsProvider

/** Saves notification subscriptions; the answer is the member's messenger data as stored. */
class SaveContactViewModel : ViewModel() {

    /**
     * Looked up once, when the view model is built, and shared by both saves.
     */
    private val settingsProvider = SmartHubToothpick.getInjector().getInstance(SettingsProvider::class.java)

    val liveComplexSubscriptions = MutableLiveData<LoadableResource<MessengerData>>()

    fun savePowerUsageSubscriptions(subscriberId: String, request: PowerUsageSaveRequest) =
        load(liveComplexSubscriptions) { settingsProvider.savePowerUsageSubscriptions(subscriberId, request) }

    fun addSubscriptions(subscriberId: String, subscriptions: List<EventSubscription>) =
        load(liveComplexSubscriptions) { settingsProvider.addSubscriptions(subscriberId, subscriptions) }
}
