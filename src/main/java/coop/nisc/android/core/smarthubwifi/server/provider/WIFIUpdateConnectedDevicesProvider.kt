/*
 * Sends a connected-device change as a POST and reads the requestId the service answers with. It
 * then hands WIFIPollManager a poll that asks about that request until its status is COMPLETE. The
 * outcome is posted to the poll manager's LiveData for that CPE, not to anything held here.
 * runUpdateData separately reloads the device list into liveConnectedDevices. The first request
 * and the reload run on the caller's thread, so callers must keep them off the main thread.
 */
package coop.nisc.android.core.smarthubwifi.server.provider

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import coop.nisc.android.core.server.response.DataProviderException
import coop.nisc.android.core.smarthubwifi.dependencyinjection.provider.WIFISecuredRestClientProvider
import coop.nisc.android.core.smarthubwifi.pojo.BedtimePCListItem
import coop.nisc.android.core.smarthubwifi.pojo.PausePollResponse
import coop.nisc.android.core.smarthubwifi.server.WIFIPollManager

import javax.inject.Inject
import javax.inject.Singleton

/** Sends connected-device changes to the Wi-Fi service and has them polled until applied. */
@Singleton
class WIFIUpdateConnectedDevicesProvider @Inject constructor(
    private val restClientProvider: WIFISecuredRestClientProvider,
    private val pollManager: WIFIPollManager,
    private val gson: Gson
) {
    /** The connected devices with their pause state, as last loaded. */
    val liveConnectedDevices = MutableLiveData<List<JsonObject>>()

    fun startPauseConnectedDevicePolling(cpeId: String, macAddress: String, pauseDevice: Boolean): Boolean =
        startPolling(cpeId, "devices/pause", mapOf("cpeId" to cpeId, "macAddr" to macAddress, "pause" to pauseDevice),
            PausePollResponse::class.java)

    fun startUpdateBedtimePcPolling(cpeId: String, item: BedtimePCListItem): Boolean =
        startPolling(cpeId, "bedtimes", mapOf("cpeId" to cpeId, "bedtime" to item), JsonObject::class.java)

    fun runUpdateData() {
        try {
            // postValue lets this run on a background thread. A failure is only logged, so
            // liveConnectedDevices keeps the last list it had.
            liveConnectedDevices.postValue(
                restClientProvider.get().send("devices", null, object : TypeToken<List<JsonObject>>() {}.type))
        } catch (e: DataProviderException) {
            Log.e("WIFIUpdateConnectedDevicesProvider", "Connected devices not reloaded", e)
        }
    }

    /** False when the service answers without a request to poll. */
    private fun startPolling(cpeId: String, path: String, body: Any, answerType: Class<*>): Boolean {
        val client = restClientProvider.get()
        // An answer without requestId returns false and starts no poll, so the caller gets no
        // outcome through the poll manager.
        val requestId = client.send<JsonObject>(path, body, JsonObject::class.java).get("requestId")?.asString ?: return false
        // This lambda runs on the poll manager's IO coroutine, once per interval, and reuses this
        // client.
        pollManager.startPolling(cpeId) {
            val poll = client.send<JsonObject>("poll?requestId=$requestId", null, JsonObject::class.java)
            // A null return keeps polling. For example, statuses PENDING, PENDING, COMPLETE give a
            // success on the third poll, about 1500 ms in. Ten polls without COMPLETE end in a
            // timeout error.
            if (poll.get("status")?.asString == "COMPLETE") gson.fromJson(poll, answerType) else null
        }
        return true
    }
}
