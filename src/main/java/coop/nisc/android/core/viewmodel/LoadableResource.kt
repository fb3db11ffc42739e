package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A value on its way: loading, loaded (with its data) or failed (with the error). */
class LoadableResource<out T> private constructor(val status: Status, val data: T?, val error: Throwable?) {

    enum class Status { LOADING, SUCCESS, ERROR }

    companion object {
        @JvmStatic
        fun <T> loading(): LoadableResource<T> = LoadableResource(Status.LOADING, null, null)

        @JvmStatic
        fun <T> success(data: T): LoadableResource<T> = LoadableResource(Status.SUCCESS, data, null)

        @JvmStatic
        fun <T> error(error: Throwable): LoadableResource<T> = LoadableResource(Status.ERROR, null, error)
    }
}

/** Runs the work off the main thread into the live data (after the given load, if any): loading, then the result or the error. */
fun <T> ViewModel.load(target: MutableLiveData<LoadableResource<T>>, after: Job? = null, work: () -> T): Job {
    target.value = LoadableResource.loading()
    return viewModelScope.launch {
        after?.join()
        target.value = try {
            LoadableResource.success(withContext(Dispatchers.IO) { work() })
        } catch (e: Exception) {
            LoadableResource.error(e)
        }
    }
}
