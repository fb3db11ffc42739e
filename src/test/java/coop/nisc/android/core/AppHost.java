package coop.nisc.android.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app the way a member would, under Robolectric, against a running stand-in server
 * (-Dserver=http://localhost:8089/). It launches the manifest's launcher activity, then reads
 * commands from standard input: show | tap ID-or-TEXT | type ID TEXT | back | shot FILE.png | quit.
 * It does the host's part only: it starts the activities the app asks for and passes input on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("global", 0).edit()
                .putString("directoryUrl", System.getProperty("server", "http://localhost:8089/")).apply();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        show();
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split(" ", 3);
            Activity activity = screens.peek().get();
            if (words[0].equals("tap")) {
                View view = find(activity.getWindow().getDecorView(), line.trim().substring(4));
                if (view != null && view.getParent() instanceof AbsListView) {
                    AbsListView list = (AbsListView) view.getParent();
                    list.performItemClick(view, list.indexOfChild(view) + list.getFirstVisiblePosition(), 0);
                } else if (view != null) {
                    view.performClick();
                }
            } else if (words[0].equals("type") && words.length == 3) {
                ((EditText) find(activity.getWindow().getDecorView(), words[1])).setText(words[2]);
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

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!screens.isEmpty()) screens.peek().pause().stop();
        screens.push(Robolectric.buildActivity(type, intent).setup());
        settle();
    }

    /** Lets background work report, starts activities the app asked for, drops finished ones. */
    private void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) start(next);
        while (screens.size() > 1 && screens.peek().get().isFinishing()) {
            screens.pop().pause().stop().destroy();
            screens.peek().restart().resume();
        }
    }

    private void show() {
        Activity activity = screens.peek().get();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        System.out.println("==");
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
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

    /** The view with this id name, or the first one showing this text (a list row included). */
    private View find(View view, String key) {
        if (view.getId() > 0 && key.equals(view.getResources().getResourceEntryName(view.getId()))) return view;
        if (view instanceof TextView && key.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), key);
                if (found != null) return found;
            }
        return null;
    }
}
