package coop.nisc.android.core.ui.fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/** A fragment whose subscriptions are made in onCreateDisposables when it starts and disposed of when it stops. */
public abstract class BaseDisposableAwareFragment extends BaseFragment {
    private final CompositeDisposable disposables = new CompositeDisposable();

    protected abstract void onCreateDisposables();

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void onStart() {
        super.onStart();
        onCreateDisposables();
    }

    @Override
    public void onStop() {
        disposables.clear();
        super.onStop();
    }
}
