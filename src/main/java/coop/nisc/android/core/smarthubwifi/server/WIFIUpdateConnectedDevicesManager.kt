/*
 * Holds the latest pause and bedtime outcomes as LiveData that the connected-device screens
 * observe. Each handle method replaces the held value, so an observer sees only the newest
 * outcome, and clear sets both back to null.
 */
package coop.nisc.android.core.smarthubwifi.server

import androidx.lifecycle.MutableLiveData

import coop.nisc.android.core.smarthubwifi.pojo.BedtimePCListItem
import coop.nisc.android.core.smarthubwifi.pojo.PausePollResponse
import coop.nisc.android.core.viewmodel.LoadableResource

import javax.inject.Inject
import javax.inject.Singleton

/** Tells the connected-device screens how the last pause and bedtime changes ended. */
@Singleton
class WIFIUpdateConnectedDevicesManager @Inject constructor() {

    val livePauseResult = MutableLiveData<LoadableResource<PausePollResponse?>>()
    val liveBedtimeResult = MutableLiveData<LoadableResource<BedtimePCListItem>>()

    /**
     * Setting value, not posting it, means this method and the handle methods must be called on
     * the main thread.
     */
    fun clear() {
        livePauseResult.value = null
        liveBedtimeResult.value = null
    }

    /**
     * A null response still counts as a success.
     */
    fun handlePauseResponse(response: PausePollResponse?) {
        livePauseResult.value = LoadableResource.success(response)
    }

    fun handleDevicePausedError(macAddress: String, error: Throwable) {
        livePauseResult.value = LoadableResource.error(Exception("Could not pause or unpause $macAddress", error))
    }

    fun handleBedtimeSuccess(cpeId: String, item: BedtimePCListItem) {
        liveBedtimeResult.value = LoadableResource.success(item)
    }

    fun handleBedtimeError(cpeId: String, macAddr: String, error: Throwable) {
        // The service's error is kept as the cause, so its message and stack stay reachable behind
        // the readable message.
        liveBedtimeResult.value = LoadableResource.error(Exception("Could not update the bedtime of $macAddr on $cpeId", error))
    }
}
