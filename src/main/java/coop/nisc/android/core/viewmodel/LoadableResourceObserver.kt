package coop.nisc.android.core.viewmodel

import androidx.lifecycle.Observer

/** Hands each LoadableResource to the callback for its state; a cleared (null) value is skipped. */
class LoadableResourceObserver<T>(
    private val onSuccess: (T) -> Unit,
    private val onError: (Throwable) -> Unit,
    private val onLoading: () -> Unit
) : Observer<LoadableResource<T>?> {

    override fun onChanged(value: LoadableResource<T>?) {
        when (value?.status) {
            LoadableResource.Status.LOADING -> onLoading()
            LoadableResource.Status.SUCCESS -> @Suppress("UNCHECKED_CAST") onSuccess(value.data as T)
            LoadableResource.Status.ERROR -> onError(value.error!!)
            null -> Unit
        }
    }
}
