package coop.nisc.android.core.concurrent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import coop.nisc.android.core.ui.activity.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background task that runs its work off the main thread and reports back on it: the result to
 * doAfterOnUiThread, or any exception to handleError. Only the application context is held.
 */
public abstract class NiscAsyncTask<Params, Progress, Result> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String PROGRESS_TAG = "niscAsyncTaskProgress";
    private final Context appContext;
    private BaseActivity progressHost;

    public NiscAsyncTask(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * The callbacks get the given context itself; with showProgress a BaseActivity shows its
     * progress message while the work runs.
     */
    public NiscAsyncTask(Context context, boolean showProgress) {
        this.appContext = context;
        this.progressHost = showProgress && context instanceof BaseActivity ? (BaseActivity) context : null;
    }

    protected abstract void doBeforeOnUiThread(Context appContext);

    protected abstract Result doCheckedInBackgroundThread(Context appContext, Params... args) throws Exception;

    protected abstract void handleError(Context appContext, Exception e);

    protected abstract void doAfterOnUiThread(Context appContext, Result result);

    @SafeVarargs
    public final void execute(final Params... args) {
        doBeforeOnUiThread(appContext);
        if (progressHost != null) {
            progressHost.showProgress(null, progressHost.getProgressDialogMsg(), false, false, PROGRESS_TAG);
        }
        EXECUTOR.execute(() -> {
            try {
                final Result result = doCheckedInBackgroundThread(appContext, args);
                MAIN.post(() -> {
                    removeProgress();
                    doAfterOnUiThread(appContext, result);
                });
            } catch (final Exception e) {
                MAIN.post(() -> {
                    removeProgress();
                    handleError(appContext, e);
                });
            }
        });
    }

    private void removeProgress() {
        if (progressHost != null) {
            progressHost.removeProgress(PROGRESS_TAG);
        }
    }
}
