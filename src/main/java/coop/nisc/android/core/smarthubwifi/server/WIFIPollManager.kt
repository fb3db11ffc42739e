package coop.nisc.android.core.smarthubwifi.server

import androidx.lifecycle.MutableLiveData

import coop.nisc.android.core.viewmodel.LoadableResource

import java.util.concurrent.TimeoutException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Polls the Wi-Fi service until a change sent for a CPE (router) is applied, and posts the outcome per CPE. */
@Singleton
class WIFIPollManager @Inject constructor() {

    private val pollData = HashMap<String, MutableLiveData<LoadableResource<Any>>>()

    @Synchronized
    fun getPollData(cpeId: String): MutableLiveData<LoadableResource<Any>> = pollData.getOrPut(cpeId) { MutableLiveData() }

    @Synchronized
    fun clear() = pollData.clear()

    /** Calls poll every POLL_INTERVAL until it gives an answer (null: not applied yet), at most MAX_POLLS times. */
    fun startPolling(cpeId: String, poll: () -> Any?) {
        GlobalScope.launch(Dispatchers.IO) {
            val result: LoadableResource<Any> = try {
                var answer: Any? = null
                var polls = 0
                while (answer == null && polls++ < MAX_POLLS) {
                    delay(POLL_INTERVAL)
                    answer = poll()
                }
                if (answer != null) LoadableResource.success(answer)
                else LoadableResource.error(TimeoutException("The change was not applied in time."))
            } catch (e: Exception) {
                LoadableResource.error(e)
            }
            getPollData(cpeId).postValue(result)
        }
    }

    companion object {
        const val MAX_POLLS = 10
        const val POLL_INTERVAL = 500L
    }
}
