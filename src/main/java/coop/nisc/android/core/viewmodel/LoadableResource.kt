package coop.nisc.android.core.viewmodel

/** What a LiveData holds while something loads: loading, the data, or the error. */
class LoadableResource<out T>(val status: Status, val data: T?, val error: Throwable?) {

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
