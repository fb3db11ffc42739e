package coop.nisc.android.core.viewmodel

/** The state of a value being loaded: loading, loaded (with its data) or failed (with the error). */
class LoadableResource<out T> private constructor(val status: Status, val data: T?, val error: Throwable?) {

    enum class Status { LOADING, SUCCESS, ERROR }

    companion object {
        fun <T> loading(): LoadableResource<T> = LoadableResource(Status.LOADING, null, null)

        fun <T> success(data: T): LoadableResource<T> = LoadableResource(Status.SUCCESS, data, null)

        fun <T> error(error: Throwable): LoadableResource<T> = LoadableResource(Status.ERROR, null, error)
    }
}
