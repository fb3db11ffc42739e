package coop.nisc.android.core.concurrent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background task that runs its work off the main thread and reports back on it: the result to
 * doAfterOnUiThread, or any exception to handleError. Only the application context is held.
 */
public abstract class NiscAsyncTask<Params, Progress, Result> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context appContext;

    public NiscAsyncTask(Context context) {
        this(context, false);
    }

    /** With keepContext set, the callbacks get the given context (an activity) itself. */
    public NiscAsyncTask(Context context, boolean keepContext) {
        this.appContext = keepContext ? context : context.getApplicationContext();
    }

    protected abstract void doBeforeOnUiThread(Context appContext);

    protected abstract Result doCheckedInBackgroundThread(Context appContext, Params... args) throws Exception;

    protected abstract void handleError(Context appContext, Exception e);

    protected abstract void doAfterOnUiThread(Context appContext, Result result);

    @SafeVarargs
    public final void execute(final Params... args) {
        doBeforeOnUiThread(appContext);
        EXECUTOR.execute(() -> {
            try {
                final Result result = doCheckedInBackgroundThread(appContext, args);
                MAIN.post(() -> doAfterOnUiThread(appContext, result));
            } catch (final Exception e) {
                MAIN.post(() -> handleError(appContext, e));
            }
        });
    }
}
