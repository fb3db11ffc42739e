package coop.nisc.android.core.concurrent;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Subscribes to a Flowable whose items are not needed; the work runs for its side effects only.
 */
public class NoOpSubscriber<T> extends DisposableSubscriber<T> {
    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void onComplete() {
    }
}
