/*
 * Handles a queued request to change one device's bedtime setting. It reads the cpeId and bedtime
 * item from the intent, then on an IO coroutine attaches an observer to that id's poll data and
 * asks the provider to start update polling. On success the observer stores the item and tells the
 * manager; on an error result or a thrown exception the manager gets the failure instead. The
 * companion keeps the last launched job so cancelJob can stop it.
 */
package coop.nisc.android.core.smarthubwifi.server

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import coop.nisc.android.core.dependencyinjection.provider.NiscMobileRoomDatabaseProvider
import coop.nisc.android.core.server.service.AbstractJobIntentService
import coop.nisc.android.core.smarthubwifi.pojo.BedtimePCListItem
import coop.nisc.android.core.smarthubwifi.server.provider.WIFIUpdateConnectedDevicesProvider
import coop.nisc.android.core.viewmodel.LoadableResourceObserver

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WIFIUpdateBedtimePCService : AbstractJobIntentService() {
    @Inject
    lateinit var wifiUpdateConnectedDevicesManager: WIFIUpdateConnectedDevicesManager
    @Inject
    lateinit var wifiUpdateConnectedDevicesProvider: WIFIUpdateConnectedDevicesProvider
    @Inject
    lateinit var pollManager: WIFIPollManager
    @Inject
    lateinit var databaseProvider: NiscMobileRoomDatabaseProvider

    companion object {
        /**
         * Holds only the most recently launched job, so a new request replaces it and cancelJob
         * reaches only that one.
         */
        private var job: Job? = null

        fun enqueueWork(context: Context, work: Intent) {
            // JobIntentService needs the same job id on every enqueue for one service class, so
            // the id stays fixed at 16.
            JobIntentService.enqueueWork(
                context,
                WIFIUpdateBedtimePCService::class.java,
                16,
                work
            )
        }

        fun cancelJob() {
            // Does nothing when no request has launched a job yet.
            job?.cancel()
        }
    }

    override fun onHandleWork(intent: Intent) {
        // A missing extra leaves cpeId empty rather than null. The values and the observer are
        // this request's own, so a request handled while another polls changes neither.
        val cpeId = intent.getStringExtra("cpeId").orEmpty()
        val wifiBedtimeRequest: BedtimePCListItem? = intent.getParcelableExtra("updateBedtimePc")
        // The launch returns at once, so the update carries on in the global scope after
        // onHandleWork has returned.
        job = GlobalScope.launch(Dispatchers.IO) {
            updateBedtimeSettings(cpeId, wifiBedtimeRequest)
        }
    }

    private suspend fun updateBedtimeSettings(
        cpeId: String,
        wifiBedtimeRequest: BedtimePCListItem?
    ) {
        val bedtimeObserver = getLazyBedtimeObserver(cpeId, wifiBedtimeRequest)
        // The observer later looks up this same poll data by cpeId to detach itself.
        val pollDataLiveData = pollManager.getPollData(cpeId)
        // observeForever must be called on the main thread, and here it runs before polling is
        // started.
        withContext(Dispatchers.Main) {
            pollDataLiveData.observeForever(bedtimeObserver)
        }
        try {
            // With a null request nothing is sent, and the observer stays attached until the poll
            // data reports success or error.
            wifiBedtimeRequest?.let {
                val requestSuccess =
                    wifiUpdateConnectedDevicesProvider.startUpdateBedtimePcPolling(
                        cpeId,
                        it
                    )
                // Polling did not start, so stop observing the poll data
                if (!requestSuccess) {
                    withContext(Dispatchers.Main) {
                        pollDataLiveData.removeObserver(bedtimeObserver)
                    }
                }
            }
        } catch (e: Exception) {
            // A thrown exception detaches the observer, then reports the error with an empty MAC
            // when the request is null.
            withContext(Dispatchers.Main) {
                pollDataLiveData.removeObserver(bedtimeObserver)
                wifiUpdateConnectedDevicesManager.handleBedtimeError(
                    cpeId,
                    wifiBedtimeRequest?.macAddr ?: "",
                    e
                )
            }
        }
    }

    /**
     * One observer a request, so the same instance is added and removed, and so the observer can
     * remove itself inside its own callbacks.
     */
    private fun getLazyBedtimeObserver(
        cpeId: String,
        wifiBedtimeRequest: BedtimePCListItem?
    ): LoadableResourceObserver<Any> {
        // Declared first so the callbacks below can refer to the observer they belong to.
        lateinit var bedtimeObserver: LoadableResourceObserver<Any>
        bedtimeObserver = LoadableResourceObserver<Any>(
            onSuccess = {
                pollManager.getPollData(cpeId).also {
                    it.removeObserver(bedtimeObserver)
                    // Clearing the value after detaching keeps a later observer from being
                    // replayed this finished result.
                    it.value = null

                    wifiBedtimeRequest?.let { bedtimePc ->
                        GlobalScope.launch(Dispatchers.IO) {
                            // For example, an item with id 0 is inserted and takes the returned
                            // row id, so a later success with the same object updates that row.
                            if (bedtimePc.id != 0L) { // Already stored, so update it
                                databaseProvider.get().bedTimePcDAO().updateBedtimePc(bedtimePc)
                            } else {
                                bedtimePc.id =
                                    databaseProvider.get().bedTimePcDAO().insertBedtimePc(bedtimePc)
                            }
                            // The manager hears of success on the main thread only after the
                            // database write has finished.
                            withContext(Dispatchers.Main) {
                                wifiUpdateConnectedDevicesManager.handleBedtimeSuccess(
                                    cpeId,
                                    bedtimePc
                                )
                            }
                        }
                    }
                }
            },

            onError = { throwable ->
                pollManager.getPollData(cpeId).also {
                    it.removeObserver(bedtimeObserver)
                    it.value = null

                    // A null throwable still detaches the observer and clears the data, but
                    // reports nothing.
                    if (throwable != null) {
                        wifiUpdateConnectedDevicesManager.handleBedtimeError(
                            cpeId,
                            wifiBedtimeRequest?.macAddr ?: "",
                            throwable
                        )
                    }
                }
            },

            onLoading = {}
        )
        return bedtimeObserver
    }
}
