/*
 * Runs ConfigurationManager.initCoopDetail on the IO dispatcher in viewModelScope and reports it
 * through one live data: loading, then success with Unit or the error.
 */
package coop.nisc.android.core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.utility.ConfigurationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Downloads the current co-op's detail (kept by ConfigurationManager) and reports how it went. */
class CoopDetailViewModel : ViewModel() {
    /**
     * The star type lets loading and success share one field. Observers learn only the status and,
     * on failure, the error.
     */
    private val downloaded = MutableLiveData<LoadableResource<*>>()
    val coopDetailsDownloadedEvent: LiveData<LoadableResource<*>> = downloaded

    fun downloadCoopDetails() {
        // Unit only fixes the type parameter, which the star-typed field accepts.
        downloaded.value = LoadableResource.loading<Unit>()
        viewModelScope.launch {
            // The try is an expression, so whichever state it yields is set on the main thread
            // after withContext returns.
            downloaded.value = try {
                withContext(Dispatchers.IO) {
                    SmartHubToothpick.getInjector().getInstance(ConfigurationManager::class.java).initCoopDetail()
                }
                LoadableResource.success(Unit)
            } catch (e: Exception) {
                LoadableResource.error<Unit>(e)
            }
        }
    }
}
