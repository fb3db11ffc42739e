/*
 * Restarts a screen's subscriptions on each start and drops them on each stop. Subclasses override
 * onCreateDisposables and register each subscription through addDisposable.
 */
package coop.nisc.android.core.ui.activity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/** An activity whose background subscriptions live from onStart to onStop; onCreateDisposables (re)starts them. */
public abstract class BaseDisposableAwareActivity extends BaseActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onStart() {
        super.onStart();
        onCreateDisposables();
    }

    @Override
    protected void onStop() {
        // clear disposes every held subscription but leaves the container usable, so the next
        // onStart can add to it again.
        disposables.clear();
        super.onStop();
    }

    protected void onCreateDisposables() {
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }
}
