/*
 * Fetches the user's round-up enrolments through BillingProvider in viewModelScope. It returns one
 * live data holding loading, then the list or the error.
 */
package coop.nisc.android.core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.roundUp.RoundUp
import coop.nisc.android.core.server.provider.BillingProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The user's round-up enrolments from the server, kept until a refresh is asked for. */
class RoundUpViewModel : ViewModel() {
    private val liveRoundUps = MutableLiveData<LoadableResource<ArrayList<RoundUp>>>()

    fun getRoundUpsByUserId(userId: String, forceRefresh: Boolean): LiveData<LoadableResource<ArrayList<RoundUp>>> {
        // Any state but success triggers a fetch, so a call made while loading starts a second
        // request. forceRefresh also replaces a success.
        if (forceRefresh || liveRoundUps.value?.status != LoadableResource.Status.SUCCESS) {
            liveRoundUps.value = LoadableResource.loading()
            // The whole coroutine runs on IO, so the result is set from Dispatchers.Main at the
            // end, because setValue off the main thread throws.
            viewModelScope.launch(Dispatchers.IO) {
                val result = try {
                    LoadableResource.success(SmartHubToothpick.getInjector().getInstance(BillingProvider::class.java).getRoundUps(userId))
                } catch (e: Exception) {
                    // The explicit type argument gives the try and catch branches one common type.
                    LoadableResource.error<ArrayList<RoundUp>>(e)
                }
                withContext(Dispatchers.Main) { liveRoundUps.value = result }
            }
        }
        return liveRoundUps
    }
}
