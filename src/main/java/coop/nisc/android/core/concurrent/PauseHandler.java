package coop.nisc.android.core.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A main-thread handler of an activity that holds work back while the activity is paused and runs
 * it, in order, once the activity resumes.
 */
public class PauseHandler extends Handler {
    private final List<Runnable> held = new ArrayList<>();
    private boolean paused;

    public PauseHandler() {
        super(Looper.getMainLooper());
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        while (!held.isEmpty()) {
            post(held.remove(0));
        }
    }

    /** Runs the work now, or on the next resume while paused. */
    public void runWhenResumed(Runnable work) {
        if (paused) {
            held.add(work);
        } else {
            post(work);
        }
    }
}
