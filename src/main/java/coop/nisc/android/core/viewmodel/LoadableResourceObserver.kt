package coop.nisc.android.core.viewmodel

import androidx.lifecycle.Observer

/** Hands each state of a LoadableResource to the matching callback. */
class LoadableResourceObserver<T>(
    private val onSuccess: (T?) -> Unit,
    private val onError: (Throwable?) -> Unit,
    private val onLoading: () -> Unit
) : Observer<LoadableResource<T>> {

    override fun onChanged(value: LoadableResource<T>) {
        when (value.status) {
            LoadableResource.Status.LOADING -> onLoading()
            LoadableResource.Status.SUCCESS -> onSuccess(value.data)
            LoadableResource.Status.ERROR -> onError(value.error)
        }
    }
}
