/*
 * Exercises the document vault screen under Robolectric: listing and filtering documents,
 * downloading one through DocumentDownloadService, reopening a downloaded file, and the
 * storage-permission flow. The test environment neither runs started services nor answers
 * permission prompts on its own, so runDownload and answerPermission play those parts. runDownload
 * takes the start intent the app queued and runs the service with it; answerPermission delivers a
 * grant or denial as an activity result. open builds the activity and waits for rows, and the
 * other helpers read the activity and list fields it sets. Downloaded files persist between steps
 * of a test, which the open-or-download branches depend on.
 */
package coop.nisc.android.core.ui.fragment;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.server.provider.AccountProvider;
import coop.nisc.android.core.server.service.DocumentDownloadService;
import coop.nisc.android.core.ui.activity.BaseActivity;
import coop.nisc.android.core.ui.activity.DocumentVaultActivity;
import coop.nisc.android.core.util.FragmentTags;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

public class DocumentVaultFragmentTest extends AppTest {
    /**
     * Tag of the download dialog, looked up through shown(DIALOG).
     */
    private static final String DIALOG = FragmentTags.Companion.getDOCUMENT_DOWNLOAD_DIALOG();
    /**
     * Shadow used to grant and deny permissions, inspect registered receivers and take the service
     * starts the app requested.
     */
    private final ShadowApplication app = shadowOf((Application) context);
    private DocumentVaultActivity activity;
    private RecyclerView list;

    /**
     * Replaces activity and list, which every other helper reads, so each test must call this
     * first.
     */
    private void open(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(DocumentVaultActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.company_document_list);
        // Documents load in the background; with an empty result this condition would never hold.
        waitUntil(() -> list.getChildCount() > 0);
    }

    /**
     * Reads only the child views the RecyclerView has laid out, so rows off screen are not
     * included; each entry is formatted as "title | detail".
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.document_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.document_detail)).getText());
        }
        return rows;
    }

    /**
     * Returns null when no fragment has the tag; the cast throws if the tag belongs to a fragment
     * that is not a DialogFragment.
     */
    private DialogFragment shown(String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void tap(DialogFragment dialog, int button) throws Exception {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // The condition is true from the start, so this returns after waitUntil's first pass
        // rather than waiting on any state.
        waitUntil(() -> true);
    }

    /** Plays the system's part: runs the service the app started, until it reports. */
    private void runDownload() throws Exception {
        // getNextStartedService removes the queued intent, so each call consumes exactly one
        // start; flags 0 and startId 1 are passed to onStartCommand.
        Robolectric.buildService(DocumentDownloadService.class, app.getNextStartedService()).create().startCommand(0, 1);
        // The loading dialog is removed once the service reports back, which marks the download as
        // done.
        waitUntil(() -> shown(BaseActivity.LOADING_TAG) == null);
    }

    /**
     * Depth-first search for the first ListView in a view tree; the instanceof check in the loop
     * condition stops at leaf views, and null means none was found.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void listsTheCoopsDocumentsNewestFirstAndFiltersThemByType() throws Exception {
        signIn(MEMBER, PASSWORD);
        open(new Intent(context, DocumentVaultActivity.class));
        assertEquals(List.of("Small commercial rate schedule | Rates", "Residential rate schedule | Rates",
                "Cooperative bylaws | Bylaws"), rows());
        // get throws NoSuchElementException if no receiver for download results was registered.
        ShadowApplication.Wrapper receiver = app.getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(DocumentDownloadService.ACTION_DOCUMENT_DOWNLOADED)).findFirst().get();
        assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED); // download results are the app's own

        activity.findViewById(R.id.filter_image).performClick();
        // The filter popup opens as its own window; the last window view is the most recently
        // added, which is the popup.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView popup = listIn(windows.get(windows.size() - 1));
        assertEquals(3, popup.getAdapter().getCount()); // all documents, Bylaws, Rates
        // Going by the order all documents, Bylaws, Rates, position 1 picks Bylaws, leaving a
        // single row.
        popup.performItemClick(null, 1, 0);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(List.of("Cooperative bylaws | Bylaws"), rows());
    }

    @Test
    public void downloadsAnAccountsDocumentThenOpensItOrDownloadsItAgain() throws Exception {
        // Granted up front so that a tap goes straight to a download instead of prompting.
        app.grantPermissions(WRITE_EXTERNAL_STORAGE);
        signIn(MEMBER, PASSWORD);
        open(new Intent(context, DocumentVaultActivity.class)
                .putExtra("selectedAccount", (Parcelable) inject(AccountProvider.class).getAccountsByEmail(MEMBER).get(0)));
        assertEquals(2, list.getChildCount());
        assertEquals("Planned outage notice", rows().get(0).split(" \\| ")[0]);

        list.getChildAt(0).performClick();
        runDownload();
        // The service saves into the app's external Documents directory under the document's file
        // name.
        File file = new File(activity.getExternalFilesDir("Documents"), "a2_notice.txt");
        assertEquals("Power will be off on Main St on 2 December from 9 to 11 am.", Files.readString(file.toPath()));
        tap(shown(DIALOG), DialogInterface.BUTTON_NEUTRAL); // download again
        // The loading dialog reappears because a second download has been started.
        assertNotNull(shown(BaseActivity.LOADING_TAG));
        runDownload();

        list.getChildAt(0).performClick(); // downloaded: the dialog opens at once and opens the file
        // peekNextStartedService does not consume the queue; null here means the tap started no
        // download.
        assertNull(app.peekNextStartedService());
        waitUntil(() -> shown(DIALOG) != null);
        tap(shown(DIALOG), DialogInterface.BUTTON_POSITIVE);
        // The file is opened through a FileProvider content URI rather than a file path.
        assertEquals("content://coop.nisc.android.core.fileprovider/documents/a2_notice.txt",
                shadowOf(activity).getNextStartedActivity().getDataString());

        server.stop(); // a failed download is reported
        list.getChildAt(1).performClick();
        runDownload();
        // The failure is reported by a fragment tagged "DocumentVaultFragment".
        waitUntil(() -> shown("DocumentVaultFragment") != null);
        // A failed download leaves no file behind.
        assertFalse(new File(activity.getExternalFilesDir("Documents"), "a1_bill-2026-10.txt").exists());
    }

    @Test
    public void asksForStoragePermissionBeforeOpeningOrDownloading() throws Exception {
        signIn(MEMBER, PASSWORD);
        open(new Intent(context, DocumentVaultActivity.class));
        // WRITE_EXTERNAL_STORAGE is not granted in this test, so the tap on the third row triggers
        // a permission request first.
        list.getChildAt(2).performClick();
        answerPermission(PackageManager.PERMISSION_DENIED);
        // After a denial no download service is started.
        assertNull(app.peekNextStartedService());

        list.getChildAt(2).performClick(); // a denial lets the member tap again
        answerPermission(PackageManager.PERMISSION_GRANTED);
        runDownload();

        // The third row's file already exists; revoking the permission makes the next tap ask
        // again.
        app.denyPermissions(WRITE_EXTERNAL_STORAGE);
        list.getChildAt(2).performClick();
        answerPermission(PackageManager.PERMISSION_GRANTED);
        // Row 0 has not been downloaded and the permission is now granted, so a tap on it starts
        // the service.
        assertNull(app.peekNextStartedService()); // already downloaded: opened, and taps are taken again
        list.getChildAt(0).performClick();
        assertNotNull(app.peekNextStartedService());
    }

    /** Plays the system's part: answers the app's permission request. */
    private void answerPermission(int result) throws Exception {
        // Checks that the app asked for exactly the one storage permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(WRITE_EXTERNAL_STORAGE), List.of(request.requestedPermissions));
        // The grant has to be in place before the result is dispatched, because the activity may
        // check the permission when it handles the result.
        if (result == PackageManager.PERMISSION_GRANTED) app.grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The "@android:requestPermissions:" who string routes the result to the activity's
        // permission callback, and the request code ties it to the pending request.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
        waitUntil(() -> true);
    }
}
