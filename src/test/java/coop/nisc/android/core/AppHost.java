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
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Runs the app the way a member would, under Robolectric, against a running stand-in server
 * (-Dserver=http://localhost:8089/; -Dlocation=LAT,LON gives the device a location fix). It launches the
 * manifest's launcher activity, then reads commands from standard input:
 * show | tap ID-or-TEXT | tap ID in TEXT | swipe TEXT | type ID TEXT | back | pick FILE | launch | shot FILE.png | quit.
 * It does the host's part only: it starts the activities and services the app asks for, runs the work it
 * enqueues or schedules, answers as a phone with Play services, a dialer and other apps, and passes input on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppHost.HostWorkQueue.class, AppHost.HostPlayServices.class})
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new IdentityHashMap<>();
    private final Map<JobInfo, Long> scheduled = new IdentityHashMap<>();
    /** The other app's screen the app waits on for an answer (an image), or null. */
    private ShadowActivity.IntentForResult waiting;
    private Location fix;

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
        // its storage, its dialer, and its location fix when one is given
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true); // as most phones have
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dialer");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        String[] at = System.getProperty("location", "").split(",");
        if (at.length == 2) {
            fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(at[0]));
            fix.setLongitude(Double.parseDouble(at[1]));
            shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launcher, -1);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        show();
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split(" ", 3);
            Activity activity = screens.peek().get();
            List<View> windows = windows();
            View top = windows.get(windows.size() - 1);
            Dialog dialog = null;
            for (Dialog showing : dialogs()) if (showing.getWindow().getDecorView() == top) dialog = showing;
            String key = words[0].equals("tap") || words[0].equals("swipe") ? line.trim().substring(words[0].length()).trim() : words.length > 1 ? words[1] : "";
            View view = !key.isEmpty() && words[0].matches("tap|type|swipe") ? find(windows, key) : null;
            if (words[0].equals("tap") && view == null && key.matches("\\S+ in .+")) { // the control with that id in the row that shows TEXT
                View row = row(find(windows, key.substring(key.indexOf(" in ") + 4)));
                view = row == null ? null : find(row, key.substring(0, key.indexOf(" in ")));
            }
            if (words[0].equals("tap") && view != null) {
                View row = view; // a text inside a row or card taps the nearest tappable view around it
                while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AbsListView))
                    row = (View) row.getParent();
                AbsListView list = row.getParent() instanceof AbsListView ? (AbsListView) row.getParent() : null;
                int position = list == null ? -1 : list.indexOfChild(row) + list.getFirstVisiblePosition();
                if (!row.isEnabled() || (list != null && !list.getAdapter().isEnabled(position))) {
                    System.out.println(key + " is disabled");
                } else if (list != null) {
                    list.performItemClick(row, position, list.getAdapter().getItemId(position));
                } else {
                    row.performClick();
                }
            } else if (words[0].equals("type") && field(view) != null) {
                if (field(view).isEnabled()) field(view).setText(words.length == 3 ? words[2] : "");
                else System.out.println(key + " is disabled");
            } else if (words[0].equals("swipe") && row(view) != null) {
                swipe(row(view));
            } else if (words[0].equals("tap") || words[0].equals("type") || words[0].equals("swipe")) {
                System.out.println("no " + (words[0].equals("type") ? "field " : words[0].equals("swipe") ? "row " : "") + key + " on the screen");
            } else if (words[0].equals("back") && waiting != null) { // leaves the other app without an answer
                shadowOf(activity).callOnActivityResult(waiting.requestCode, Activity.RESULT_CANCELED, null);
                waiting = null;
            } else if (words[0].equals("back") && top.getClass().getName().startsWith(PopupWindow.class.getName())) {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (words[0].equals("back") && dialog != null) {
                dialog.onBackPressed();
            } else if (words[0].equals("back")) {
                activity.onBackPressed();
            } else if (words[0].equals("pick") && words.length > 1 && waiting != null) { // the other app's answer: this file
                shadowOf(activity).callOnActivityResult(waiting.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(words[1]).getAbsoluteFile())));
                waiting = null;
            } else if (words[0].equals("pick")) {
                System.out.println("nothing asks for a file");
            } else if (words[0].equals("launch")) { // leaves the app and taps its icon again: its data are kept
                screens.pop().pause().stop().destroy();
                while (!screens.isEmpty()) screens.pop().destroy();
                waiting = null;
                start(launcher, -1);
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
        if (next != null && next.intent.getComponent() != null) {
            start(next.intent, next.requestCode);
        } else if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
            // the member allows: what the manifest asks for is granted, anything else is refused, as on a phone
            String[] asked = next.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] answers = new int[asked.length];
            for (int i = 0; i < asked.length; i++) answers[i] = screens.peek().get().checkSelfPermission(asked[i]);
            screens.peek().get().onRequestPermissionsResult(next.requestCode, asked, answers);
            settle();
        } else if (next != null) { // another app: what the phone would open, in one line
            Intent shown = Intent.ACTION_CHOOSER.equals(next.intent.getAction()) ? next.intent.getParcelableExtra(Intent.EXTRA_INTENT) : next.intent;
            System.out.println("-> other app: " + shown.getAction() + " " + (shown.getData() != null ? shown.getData() : shown.getType())
                    + (shown != next.intent ? " (chooser: " + next.intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + ")" : ""));
            if (next.requestCode >= 0) waiting = next;
        }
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
        if (fix != null && !shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()) {
            fix.setTime(System.currentTimeMillis());
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(new Location(fix));
        }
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
            if (window != activity.getWindow().getDecorView())
                System.out.println(window.getClass().getName().startsWith(PopupWindow.class.getName()) ? "-- popup" : "-- dialog");
            print(window);
        }
        System.out.println("==");
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE || aside(view)) return;
        String id = name(view);
        View wrapper = view; // a field without an id is typed into by its wrapper's
        while (id.equals("-") && view instanceof EditText && name(wrapper).equals("-") && wrapper.getParent() instanceof View) wrapper = (View) wrapper.getParent();
        if (id.equals("-") && field(wrapper) == view) id = name(wrapper);
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            String state = (text.isEnabled() ? "" : " (disabled)") + (view instanceof CompoundButton ? ((CompoundButton) view).isChecked() ? " (on)" : " (off)" : "");
            if (!shown.equals("(null)") || !state.isEmpty() || view instanceof EditText) System.out.println(id + ": " + ((shown.equals("(null)") ? "" : shown) + state).trim());
            if (text.getError() != null) System.out.println(id + " error: " + text.getError());
        } else if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) { // a row as shown, or as it shows below the fold
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                if (row == null) row = adapter.getView(i, null, list);
                System.out.println(id + "[" + i + "]" + (list.isItemChecked(i) ? " (checked)" : "") + (adapter.isEnabled(i) ? "" : " (disabled)")
                        + ": " + String.join(" | ", texts(row, new ArrayList<>(), row)));
            }
        } else if (list(view) && view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            int first = firstShown(list);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View row = rowAt(list, i);
                System.out.println(id + "[" + i + "]: " + String.join(" | ", texts(row, new ArrayList<>(), row)));
            }
            rowAt(list, first); // scrolled back to where it was
        } else if (view instanceof ImageView && !id.equals("-") && ((ImageView) view).getDrawable() != null) {
            System.out.println(id + ": (image)");
        } else if (view instanceof WebView) { // the page's text, as the page shows it
            ShadowWebView page = shadowOf((WebView) view);
            System.out.println(id + ": " + (page.getLastLoadData() == null ? "(page " + page.getLastLoadedUrl() + ")"
                    : Html.fromHtml(Uri.decode(page.getLastLoadData().data), 0).toString().trim().replaceAll("\\s+", " ")));
        }
        if (view instanceof ViewGroup && !list(view))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }

    /** The texts a row shows, line by line, in order; given the row, a switch, check box or button in it as ID: TEXT (on)/(off). */
    private static List<String> texts(View view, List<String> texts, View row) {
        if (view == null || view.getVisibility() != View.VISIBLE) return texts;
        int from = texts.size();
        if (view instanceof TextView)
            for (String line : ((TextView) view).getText().toString().split("\n")) if (!line.isEmpty()) texts.add(line);
        // a list's own row shows its check as the list's (checked)
        boolean checkable = view instanceof CompoundButton || view instanceof CheckedTextView;
        if (row != null && (view != row || row.getParent() instanceof RecyclerView) && (checkable || view.isClickable() && !name(view).equals("-"))) {
            List<String> own = texts.subList(from, texts.size());
            String shown = (String.join(" ", own) + (view.isEnabled() ? "" : " (disabled)") + (checkable ? ((Checkable) view).isChecked() ? " (on)" : " (off)" : "")).trim();
            own.clear();
            texts.add((name(view).equals("-") ? "" : name(view) + ": ") + shown);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts, row);
        return texts;
    }

    /** Whether the view shows rows: a list or a RecyclerView, but not the RecyclerView a pager (ViewPager2) shows its page in. */
    private static boolean list(View view) {
        return view instanceof AbsListView || view instanceof RecyclerView && !(view.getParent() instanceof ViewPager2);
    }

    /** Whether the view is a pager's page laid out beside the one the pager shows. */
    private static boolean aside(View view) {
        return view.getParent() instanceof RecyclerView && !list((View) view.getParent())
                && (view.getRight() <= 0 || view.getLeft() >= ((View) view.getParent()).getWidth());
    }

    /** The row (of a list or a RecyclerView) that holds this view, or null. */
    private static View row(View view) {
        while (view != null && view.getParent() instanceof View && !list((View) view.getParent()))
            view = (View) view.getParent();
        return view != null && view.getParent() instanceof View ? view : null;
    }

    /** The row a RecyclerView shows at this position, scrolled to when below the fold. */
    private static View rowAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
            layOut(list);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder == null ? null : holder.itemView;
    }

    /** The position of the first row a RecyclerView shows (0 when none). */
    private static int firstShown(RecyclerView list) {
        return list.getChildCount() == 0 ? 0 : Math.max(list.getChildAdapterPosition(list.getChildAt(0)), 0);
    }

    /** Lays a list out again at its size, so that the rows it was scrolled to are made. */
    private static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** A finger's swipe to the left across the row, then the time the row takes to slide away. */
    private static void swipe(View row) {
        ViewGroup list = (ViewGroup) row.getParent();
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, list.getWidth() * (0.9f - 0.08f * step), row.getTop() + row.getHeight() / 2f, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The field typed into for this view: the view itself, or the field inside its wrapper. */
    private static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText inside = field(((ViewGroup) view).getChildAt(i));
            if (inside != null) return inside;
        }
        return null;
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

    /** The screen's windows: the activity's, then each of its dialogs showing over it, then a popup (a menu, a drop-down). */
    private List<View> windows() {
        Activity activity = screens.peek().get();
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        for (Dialog dialog : dialogs()) if (owner(dialog.getContext()) == activity) windows.add(dialog.getWindow().getDecorView());
        for (View window : WindowManagerGlobal.getInstance().getWindowViews())
            if (window.getClass().getName().startsWith(PopupWindow.class.getName()) && window.isShown() && owner(window.getContext()) == activity) windows.add(window);
        return windows;
    }

    /** The activity a window's context belongs to. */
    private static Context owner(Context context) {
        return context instanceof ContextWrapper && !(context instanceof Activity) ? owner(((ContextWrapper) context).getBaseContext()) : context;
    }

    /** The view with this id name or text in the topmost window that has one. */
    private View find(List<View> windows, String key) {
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), key);
            if (found != null) return found;
        }
        return null;
    }

    /** The shown view with this id name, or the first one showing this text (a list row included, scrolled to when below the fold). */
    private View find(View view, String key) {
        if (view == null || view.getVisibility() != View.VISIBLE || aside(view)) return null;
        if (key.equals(name(view))) return view;
        if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                if (row == null && texts(list.getAdapter().getView(i, null, list), new ArrayList<>(), null).contains(key)) {
                    list.setSelection(i);
                    layOut(list);
                    row = list.getChildAt(i - list.getFirstVisiblePosition());
                }
                View found = row == null ? null : find(row, key);
                if (found != null) return found;
            }
            return null;
        }
        if (list(view) && view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            int first = firstShown(list);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View found = find(rowAt(list, i), key);
                if (found != null) return found;
            }
            rowAt(list, first);
            return null;
        }
        if (view instanceof TextView && (key.equals(((TextView) view).getText().toString()) || texts(view, new ArrayList<>(), null).contains(key))) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), key);
                if (found != null) return found;
            }
        return null;
    }
}
