/*
 * Handles a queued intent that pauses or unpauses one connected device. It reads the cpe id, MAC
 * address and flag, then launches a coroutine on IO. The coroutine first attaches an observer to
 * the poll LiveData for that cpeId and then asks the provider to start pause polling. On its first
 * value or error, the observer detaches itself, clears the LiveData, and either refreshes data and
 * passes on the response or reports the error. If polling does not start or throws, the observer
 * is removed here instead.
 */
package coop.nisc.android.core.smarthubwifi.server

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import coop.nisc.android.core.server.service.AbstractJobIntentService
import coop.nisc.android.core.smarthubwifi.pojo.PausePollResponse
import coop.nisc.android.core.smarthubwifi.server.provider.WIFIUpdateConnectedDevicesProvider
import coop.nisc.android.core.viewmodel.LoadableResourceObserver

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WIFIPauseConnectedDeviceService : AbstractJobIntentService() {

    @Inject
    lateinit var pollManager: WIFIPollManager

    @Inject
    lateinit var updateConnectedDevicesManager: WIFIUpdateConnectedDevicesManager

    @Inject
    lateinit var updateConnectedDevicesProvider: WIFIUpdateConnectedDevicesProvider

    override fun onHandleWork(intent: Intent) {
        // Missing extras become empty strings instead of failing here. The values and the observer
        // are this request's own, so a request handled while another polls changes neither.
        val cpeId = intent.getStringExtra("cpeId") ?: ""
        val macAddress = intent.getStringExtra("connectedDeviceMacAddress") ?: ""
        val pauseDevice = intent.getBooleanExtra("pauseDevice", false)
        // Only the latest launch is kept in the shared job field, so cancelJob cancels that one
        // alone, and onHandleWork returns without waiting for it.
        job = GlobalScope.launch(Dispatchers.IO) {
            pauseConnectedDevice(cpeId, macAddress, pauseDevice)
        }
    }

    private suspend fun pauseConnectedDevice(
        cpeId: String,
        macAddress: String,
        pauseDevice: Boolean
    ) {
        val pauseObserver = getLazyPauseObserver(cpeId, macAddress)
        // Observe poll results before the pause request starts polling
        withContext(Dispatchers.Main) {
            // LiveData observers are added and removed on the main thread, hence each switch to
            // Dispatchers.Main.
            pollManager.getPollData(cpeId).observeForever(pauseObserver)
        }

        try {
            val pauseInitiated =
                updateConnectedDevicesProvider.startPauseConnectedDevicePolling(
                    cpeId,
                    macAddress,
                    pauseDevice
                )

            // The observer removes itself only when a value or error reaches it, so a false result
            // detaches it here.
            if (!pauseInitiated) {
                withContext(Dispatchers.Main) {
                    pollManager.getPollData(cpeId).removeObserver(pauseObserver)
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                pollManager.getPollData(cpeId).removeObserver(pauseObserver)
                updateConnectedDevicesManager.handleDevicePausedError(macAddress, e)
            }
        }
    }

    /**
     * One observer a request, so it can remove itself and every add/remove call passes the same
     * instance.
     */
    private fun getLazyPauseObserver(
        cpeId: String,
        macAddress: String
    ): LoadableResourceObserver<Any?> {
        // Declared before it is assigned so the lambdas can remove the very observer they belong
        // to.
        lateinit var pauseObserver: LoadableResourceObserver<Any?>
        pauseObserver = LoadableResourceObserver<Any?>(
            {
                val liveData = pollManager.getPollData(cpeId)
                liveData.removeObserver(pauseObserver)
                // Clearing the value stops LiveData from replaying this result to the next
                // observer of the same cpeId.
                liveData.value = null
                // A value of any other type becomes null and is still passed to
                // handlePauseResponse.
                val pausePollResponse = it as? PausePollResponse

                GlobalScope.launch(Dispatchers.IO) {
                    // The data refresh finishes on IO before the manager gets the response on
                    // Main.
                    updateConnectedDevicesProvider.runUpdateData()
                    withContext(Dispatchers.Main) {
                        updateConnectedDevicesManager.handlePauseResponse(
                            pausePollResponse
                        )
                    }
                }
            },
            {
                val liveData = pollManager.getPollData(cpeId)
                liveData.removeObserver(pauseObserver)
                liveData.value = null
                // A null error is dropped without calling the manager.
                it?.let {
                    updateConnectedDevicesManager.handleDevicePausedError(macAddress, it)
                }
            },
            { }
        )
        return pauseObserver
    }

    companion object {

        private var job: Job? = null

        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(
                context,
                WIFIPauseConnectedDeviceService::class.java,
                15,
                work
            )
        }

        fun cancelJob() {
            // Does nothing if no work has been launched yet.
            job?.cancel()
        }

    }

}
