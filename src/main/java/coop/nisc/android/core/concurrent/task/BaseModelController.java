package coop.nisc.android.core.concurrent.task;

import android.os.Parcelable;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a model call on the I/O scheduler and delivers its result on the main thread.
 *
 * @param <P> the parameters of one call
 * @param <R> the result of the model
 */
public abstract class BaseModelController<P extends BaseModelController.Parameters, R> {

    protected abstract R invokeModel(P parameters) throws Exception;

    public Flowable<R> getFlowable(final P parameters) {
        return Flowable.fromCallable(() -> invokeModel(parameters))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Parameters of one call; two calls with equal parameters ask for the same thing. */
    public abstract static class Parameters implements Parcelable {
        public Parameters() {
        }

        public abstract boolean doEquals(Object o);

        public abstract int doHashCode();

        @Override
        public final boolean equals(Object o) {
            return doEquals(o);
        }

        @Override
        public final int hashCode() {
            return doHashCode();
        }
    }
}
