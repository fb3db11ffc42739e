package coop.nisc.android.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Runs the app the way a member would, under Robolectric, against a running stand-in server
 * (-Dserver=http://localhost:8089/). It launches the manifest's launcher activity, then reads
 * commands from standard input: show | tap ID-or-TEXT | type ID TEXT | back | shot FILE.png | quit.
 * It does the host's part only: it starts the activities and services the app asks for, runs the work it
 * enqueues or schedules, answers as a phone with Play services, and passes input on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppHost.HostWorkQueue.class, AppHost.HostPlayServices.class})
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new IdentityHashMap<>();
    private final Map<JobInfo, Long> scheduled = new IdentityHashMap<>();

    /** The system's side of JobIntentService.enqueueWork: the work is kept, with its intent, until the host runs it. */
    @Implements(JobIntentService.class)
    public static class HostWorkQueue {
        static final Queue<Object[]> work = new ConcurrentLinkedQueue<>();

        @Implementation
        protected static void enqueueWork(Context context, ComponentName component, int jobId, Intent intent) {
            work.add(new Object[] {component, intent});
        }
    }

    /** A phone with Play services answers the availability check. */
    @Implements(GoogleApiAvailability.class)
    public static class HostPlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("global", 0).edit()
                .putString("directoryUrl", System.getProperty("server", "http://localhost:8089/")).apply();
        // a phone on which the member has allowed what the app asks for
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        show();
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split(" ", 3);
            Activity activity = screens.peek().get();
            List<View> windows = windows();
            Dialog dialog = windows.size() > 1 ? dialogs().get(dialogs().size() - 1) : null;
            if (words[0].equals("tap")) {
                View view = find(windows, line.trim().substring(4));
                View row = view; // a text inside a row or card taps the nearest tappable view around it
                while (row != null && !row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AbsListView))
                    row = (View) row.getParent();
                if (row != null && row.getParent() instanceof AbsListView) {
                    AbsListView list = (AbsListView) row.getParent();
                    list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
                } else if (row != null) {
                    row.performClick();
                }
            } else if (words[0].equals("type") && words.length == 3) {
                ((EditText) find(windows, words[1])).setText(words[2]);
            } else if (words[0].equals("back") && dialog != null) {
                dialog.onBackPressed();
            } else if (words[0].equals("back")) {
                activity.onBackPressed();
            } else if (words[0].equals("shot") && words.length > 1) {
                View root = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(words[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            settle();
            show();
        }
    }

    private void start(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> previous = screens.isEmpty() ? null : screens.peek().pause();
        screens.push(Robolectric.buildActivity(type, intent).setup());
        requestCodes.put(screens.peek(), requestCode);
        if (previous != null) previous.stop(); // as on a phone: stopped once the next screen shows
        settle();
    }

    /** Lets background work report, starts activities the app asked for, drops finished ones and hands back their results. */
    private void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            Thread.sleep(40);
        }
        ShadowActivity.IntentForResult next = shadowOf(screens.peek().get()).getNextStartedActivityForResult();
        if (next != null && next.intent.getComponent() != null) start(next.intent, next.requestCode);
        while (screens.size() > 1 && screens.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = screens.pop().pause();
            int requestCode = requestCodes.remove(done);
            if (requestCode >= 0)
                shadowOf(screens.peek().get()).callOnActivityResult(requestCode, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            screens.peek().restart().resume();
            done.stop().destroy();
        }
    }

    /**
     * A started service is created and given its start command; work enqueued on a JobIntentService runs, one
     * item at a time, so that what it broadcasts is delivered before the next; a scheduled job starts once its
     * latency has passed.
     */
    private void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create().startCommand(0, 1);
        runEnqueuedWork();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        long now = System.currentTimeMillis();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            Class<?> type = Class.forName(job.getService().getClassName());
            if (JobService.class.isAssignableFrom(type) && scheduled.computeIfAbsent(job, j -> now) + job.getMinLatencyMillis() <= now) {
                scheduler.cancel(job.getId());
                ((JobService) Robolectric.buildService(type.asSubclass(Service.class)).create().get()).onStartJob(
                        ReflectionHelpers.callConstructor(JobParameters.class, ClassParameter.from(IBinder.class, null),
                                ClassParameter.from(String.class, null), ClassParameter.from(int.class, job.getId()),
                                ClassParameter.from(PersistableBundle.class, job.getExtras()), ClassParameter.from(Bundle.class, job.getTransientExtras()),
                                ClassParameter.from(ClipData.class, null), ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false), ClassParameter.from(Uri[].class, null),
                                ClassParameter.from(String[].class, null), ClassParameter.from(Network.class, null)));
            }
        }
    }

    /** Runs the oldest work enqueued on a JobIntentService, as the system does; false when there is none. */
    public static boolean runEnqueuedWork() throws Exception {
        Object[] work = HostWorkQueue.work.poll();
        if (work == null) return false;
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildService(Class.forName(((ComponentName) work[0]).getClassName()).asSubclass(Service.class)).create().get(), work[1]);
        return true;
    }

    private void show() {
        Activity activity = screens.peek().get();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        for (View window : windows()) {
            if (window != activity.getWindow().getDecorView()) System.out.println("-- dialog");
            print(window);
        }
        System.out.println("==");
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = name(view);
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            if (!shown.equals("(null)")) System.out.println(id + ": " + shown);
        } else if (view instanceof AbsListView) {
            Adapter adapter = ((AbsListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++)
                System.out.println(id + "[" + i + "]" + (((AbsListView) view).isItemChecked(i) ? " (checked)" : "") + ": " + adapter.getItem(i));
        }
        if (view instanceof ViewGroup && !(view instanceof AbsListView))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }

    /** The view's id name; "-" for none or for an id made at run time (View.generateViewId). */
    private static String name(View view) {
        try {
            return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
        } catch (Resources.NotFoundException e) {
            return "-";
        }
    }

    /** The dialogs showing now, the topmost last. */
    private static List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) showing.add(dialog);
        return showing;
    }

    /** The screen's windows: the activity's, then each dialog showing over it. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        windows.add(screens.peek().get().getWindow().getDecorView());
        for (Dialog dialog : dialogs()) windows.add(dialog.getWindow().getDecorView());
        return windows;
    }

    /** The view with this id name or text in the topmost window that has one. */
    private View find(List<View> windows, String key) {
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), key);
            if (found != null) return found;
        }
        return null;
    }

    /** The view with this id name, or the first one showing this text (a list row included). */
    private View find(View view, String key) {
        if (key.equals(name(view))) return view;
        if (view instanceof TextView && key.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), key);
                if (found != null) return found;
            }
        return null;
    }
}
