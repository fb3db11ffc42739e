package coop.nisc.android.core.concurrent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background task run for a fragment: doBeforeOnUiThread now, the work off the main thread, then
 * the result (doAfterOnUiThread) or the exception (handleError) on the main thread, but only while
 * the fragment is still added. The fragment is held weakly.
 */
public abstract class NiscFragmentAsyncTask<F extends Fragment, Params, Progress, Result> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final WeakReference<F> fragmentReference;

    public NiscFragmentAsyncTask(Activity activity, F fragment) {
        this.fragmentReference = new WeakReference<>(fragment);
    }

    protected abstract void doBeforeOnUiThread(F fragment);

    protected abstract Result doCheckedInBackgroundThread(F fragment, Params... params) throws Exception;

    protected abstract void handleError(F fragment, Exception error);

    protected abstract void doAfterOnUiThread(F fragment, Result result);

    @SafeVarargs
    public final void execute(final Params... params) {
        F fragment = fragmentReference.get();
        if (fragment == null) {
            return;
        }
        doBeforeOnUiThread(fragment);
        EXECUTOR.execute(() -> {
            try {
                final Result result = doCheckedInBackgroundThread(fragment, params);
                MAIN.post(() -> {
                    if (fragment.isAdded()) doAfterOnUiThread(fragment, result);
                });
            } catch (final Exception e) {
                MAIN.post(() -> {
                    if (fragment.isAdded()) handleError(fragment, e);
                });
            }
        });
    }
}
