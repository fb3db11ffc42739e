package coop.nisc.android.core.viewmodel

import androidx.lifecycle.Observer

/** Hands each state of a LoadableResource to its callback. */
class LoadableResourceObserver<T>(
    private val onSuccess: (T) -> Unit,
    private val onError: (Throwable) -> Unit,
    private val onLoading: () -> Unit
) : Observer<LoadableResource<T>> {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: LoadableResource<T>) {
        when (value.status) {
            LoadableResource.Status.LOADING -> onLoading()
            LoadableResource.Status.SUCCESS -> onSuccess(value.data as T)
            LoadableResource.Status.ERROR -> onError(value.error!!)
        }
    }
}
