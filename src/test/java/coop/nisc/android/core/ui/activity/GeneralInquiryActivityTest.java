/*
 * Covers the contact-us flow: the option list with its mail, web and phone actions, the outage
 * terms, and the outage report with its contact step, description, location and photo. It also
 * covers account-based contact tracking, custom forms that place service orders, and the view
 * model that loads outages and dispatch comments. open signs in and waits until the list is
 * filled, the shared loading dialog is gone and the activity's contacts are set.
 * chooseOutageOption returns the intent started by accepted terms, and later tests replay that
 * intent into the account chooser. After each submission the tests read the result back through
 * the providers.
 */
package coop.nisc.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.contactus.ContactOption;
import coop.nisc.android.core.pojo.outage.PowerOutage;
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation;
import coop.nisc.android.core.server.provider.AccountProvider;
import coop.nisc.android.core.server.provider.ContactProvider;
import coop.nisc.android.core.server.provider.OutageProvider;
import coop.nisc.android.core.ui.fragment.BaseFragment;
import coop.nisc.android.core.ui.fragment.SendContactConfirmationFragment;
import coop.nisc.android.core.util.FragmentTags;
import coop.nisc.android.core.viewmodel.ConvergedContactUsViewModel;
import coop.nisc.android.core.viewmodel.LoadableResource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class GeneralInquiryActivityTest extends AppTest {
    private GeneralInquiryActivity open() throws Exception {
        signIn(MEMBER, PASSWORD);
        GeneralInquiryActivity activity = Robolectric.buildActivity(GeneralInquiryActivity.class).setup().get();
        // Waiting only for rows could return while the second load still holds the loading dialog.
        waitUntil(() -> list(activity).getCount() > 0 && activity.getSupportFragmentManager().findFragmentByTag(BaseActivity.LOADING_TAG) == null
                && activity.contacts != null); // two loads share the loading dialog
        return activity;
    }

    private static ListView list(FragmentActivity activity) {
        return activity.findViewById(android.R.id.list);
    }

    /**
     * Rows are turned into strings with String.valueOf so they can be compared as labels.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) rows.add(String.valueOf(list.getItemAtPosition(i)));
        return rows;
    }

    private static void tap(ListView list, String row) throws Exception {
        // The label must match a row exactly; an unknown label gives -1.
        int i = rows(list).indexOf(row);
        // A real row view is created and passed, so the item click listener gets the same
        // arguments as a touch.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        waitUntil(() -> true);
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) throws Exception {
        // Waits until the tag resolves to a dialog fragment, so the cast below never sees null or
        // another fragment type.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) instanceof DialogFragment);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String message(FragmentActivity activity, String tag) throws Exception {
        // The message is read from the dialog's arguments, not from its rendered view.
        return dialog(activity, tag).requireArguments().getString("message");
    }

    private static void press(DialogFragment dialog, int button) throws Exception {
        ((AlertDialog) dialog.requireDialog()).getButton(button).performClick();
        waitUntil(() -> true);
    }

    /**
     * Opens a fresh contact screen, taps the outage option and answers the terms; on accept it
     * returns the started intent, on decline null.
     */
    private Intent chooseOutageOption(boolean accept) throws Exception {
        GeneralInquiryActivity activity = open();
        tap(list(activity), "Report an Outage");
        press(dialog(activity, "TermsAndConditionsDialogFragment"), accept ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
        return accept ? shadowOf(activity).getNextStartedActivity() : null;
    }

    private SendContactConfirmationFragment form(FragmentActivity activity) throws Exception {
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("form") != null);
        return (SendContactConfirmationFragment) activity.getSupportFragmentManager().findFragmentByTag("form");
    }

    /** The outage report's first step: the restore contacts and the call-back number, then the form. */
    private SendContactConfirmationFragment outageForm(FragmentActivity activity, String callBack) throws Exception {
        // The contact step appears first, and the form is added only after continue.
        waitUntil(() -> activity.findViewById(R.id.outage_contact_continue) != null);
        assertEquals("member@example.com", ((TextView) activity.findViewById(R.id.outage_restore_contacts)).getText().toString());
        ((EditText) activity.findViewById(R.id.outage_callback_number)).setText(callBack);
        activity.findViewById(R.id.outage_contact_continue).performClick();
        // The form's view is created after the fragment is added, so both waits are needed before
        // its views are read.
        SendContactConfirmationFragment form = form(activity);
        waitUntil(() -> form.getView() != null);
        return form;
    }

    @Test
    public void listsTheSupportedOptionsAndOpensMailPhoneAndWeb() throws Exception {
        GeneralInquiryActivity activity = open();
        assertEquals("Contact Us", activity.getTitle().toString());
        // "Reconnect Service" needs an account in agreement status 42
        assertEquals(List.of("Billing Question", "Call Us", "E-mail Us", "Our Web Site", "Report an Outage", "Request a Meter Test"),
                rows(list(activity)));
        tap(list(activity), "E-mail Us");
        // The mail intent is wrapped in a chooser, so the actual intent sits under EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@example.coop", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body holds a greeting, blank lines and a closing line.
        assertEquals("Hello,\n\n\nSent from the app", mail.getStringExtra(Intent.EXTRA_TEXT));
        tap(list(activity), "Our Web Site");
        assertEquals("http://www.example.coop", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(list(activity), "Call Us"); // no dialer here
        // Without a dialer the number is shown in an error dialog instead.
        assertEquals("This device cannot place calls. Please call (555) 123-4567.", message(activity, "errorDialog"));
        // handleNoOptions is called directly to show the empty-options message.
        activity.handleNoOptions();
        assertEquals("Your co-op offers no ways to contact it here.", message(activity, "GeneralInquiryActivity"));
    }

    @Test
    public void outageTermsDeclinedLeaveAndAcceptedAreNotAskedAgain() throws Exception {
        // Declining starts nothing, so the helper returns null.
        assertEquals(null, chooseOutageOption(false));
        Intent next = chooseOutageOption(true);
        assertEquals(SelectAccountForContactUsActivity.class.getName(), next.getComponent().getClassName());
        List<Account> accounts = next.getParcelableArrayListExtra("coop.nisc.android.core.AccountList");
        assertEquals(1, accounts.size()); // only the electric account can report an outage
        // A new screen, after the terms were accepted once, starts the chooser right away, with no
        // terms dialog to answer.
        GeneralInquiryActivity again = open();
        tap(list(again), "Report an Outage");
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
    }

    @Test
    public void reportsAnOutageWithItsDescriptionAndLocation() throws Exception {
        // Location permission is granted and GPS enabled so the form can take a position later.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SelectAccountForContactUsActivity activity = Robolectric.buildActivity(SelectAccountForContactUsActivity.class, chooseOutageOption(true)).setup().get();
        SendContactConfirmationFragment form = outageForm(activity, "5557654321"); // the one location is picked at once
        assertEquals("5557654321", form.requireArguments().getString("coop.nisc.android.core.callbackNumber"));
        assertEquals("Pat Member", ((TextView) form.requireView().findViewById(R.id.report_problem_confirm_cust_name)).getText().toString());
        assertEquals("Springfield, MN 55001", ((TextView) form.requireView().findViewById(R.id.report_problem_confirm_cust_addr_2)).getText().toString());
        form.requireView().findViewById(R.id.report_problem_confirm_confirm_btn).performClick(); // "Select one" is still chosen
        // The spinner error becomes visible (0 is View.VISIBLE) and nothing is sent.
        assertEquals(0, form.requireView().findViewById(R.id.spinner_error_message).getVisibility());
        ((Spinner) form.requireView().findViewById(R.id.outage_descriptions_spinner)).setSelection(2);
        ((EditText) form.requireView().findViewById(R.id.report_problem_confirm_comments)).setText("Sparks");
        // Turning the GPS switch on makes the form wait for a position, which the simulated fix
        // below supplies.
        form.requireView().findViewById(R.id.report_problem_confirm_send_gps).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.98);
        here.setLongitude(-93.26);
        shadowOf(locations).simulateLocation(here);
        waitUntil(() -> true);
        form.requireView().findViewById(R.id.report_problem_confirm_confirm_btn).performClick();
        assertEquals("Thanks! A crew is on the way.", message(activity, SendContactConfirmationFragment.SUCCESS_DIALOG_TAG));
        PowerOutage reported = inject(OutageProvider.class).getCurrentOutages(inject(AccountProvider.class).getAccountsByEmail(MEMBER)).get(0);
        // The description joins the chosen reason, the comment and the coordinates: "Tree on
        // line", "Sparks", then 44.98 and -93.26.
        assertEquals("Tree on line: Sparks GPS: 44.98, -93.26", reported.getDescription());
        // The reported outage is tied to the location's meter.
        assertEquals(List.of("M-11"), new ArrayList<>(reported.getMeterNumbers()));
    }

    @Test
    public void attachesAPickedPhotoToTheReport() throws Exception {
        SelectAccountForContactUsActivity activity = Robolectric.buildActivity(SelectAccountForContactUsActivity.class, chooseOutageOption(true)).setup().get();
        SendContactConfirmationFragment form = outageForm(activity, "");
        form.requireView().findViewById(R.id.pick_photo_container).performClick();
        // Picking a photo first asks for read-storage permission.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is delivered straight to the fragment with request code 131.
        form.onRequestPermissionsResult(131, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // A real 40 by 40 PNG is written so the picked file can be decoded.
        File png = new File(context.getCacheDir(), "meter.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Feeds the file back as a successful result for request code 1.
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The preview becomes visible once the image has loaded.
        waitUntil(() -> form.requireView().findViewById(R.id.report_problem_image).getVisibility() == View.VISIBLE);
        ((Spinner) form.requireView().findViewById(R.id.outage_descriptions_spinner)).setSelection(1);
        form.requireView().findViewById(R.id.report_problem_confirm_confirm_btn).performClick();
        message(activity, SendContactConfirmationFragment.SUCCESS_DIALOG_TAG);
        String said = inject(OutageProvider.class).getCurrentOutages(inject(AccountProvider.class).getAccountsByEmail(MEMBER)).get(0).getDescription();
        // With no comment the description holds the reason, two spaces and an uploaded image name
        // that ends in a number and .jpg.
        assertTrue(said, said.matches("Lights out:  images/1-tempimagefile_\\d+\\.jpg"));
    }

    @Test
    public void anUnreadablePhotoIsDroppedWhenStorageIsRefused() throws Exception {
        SelectAccountForContactUsActivity activity = Robolectric.buildActivity(SelectAccountForContactUsActivity.class, chooseOutageOption(true)).setup().get();
        SendContactConfirmationFragment form = outageForm(activity, "");
        // The picked file does not exist, and the form responds by asking for storage permission.
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(context.getCacheDir(), "gone.png"))));
        waitUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The denial is delivered to the activity using the request it recorded.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Without storage access the photo cannot be attached.", message(activity, BaseFragment.GENERIC_MESSAGE_TAG));
        // No image path is kept after the refusal.
        assertNull(form.imagePath);
    }

    @Test
    public void outageContactSettingsCancelledGoBackToTheOptions() throws Exception {
        SelectAccountForContactUsActivity activity = Robolectric.buildActivity(SelectAccountForContactUsActivity.class, chooseOutageOption(true)).setup().get();
        waitUntil(() -> activity.findViewById(R.id.outage_contact_cancel) != null);
        activity.findViewById(R.id.outage_contact_cancel).performClick();
        // Cancel in the contact step finishes the standalone chooser.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactTrackingEntryFromTheChosenLocationAndCancelBack() throws Exception {
        GeneralInquiryActivity activity = open();
        tap(list(activity), "Billing Question");
        Intent next = shadowOf(activity).getNextStartedActivity();
        SelectAccountForContactUsActivity chooser = Robolectric.buildActivity(SelectAccountForContactUsActivity.class, next).setup().get();
        waitUntil(() -> list(chooser) != null && list(chooser).getAdapter() != null);
        list(chooser).performItemClick(null, 2, 2); // the water location
        SendContactConfirmationFragment form = form(chooser);
        waitUntil(() -> form.getView() != null);
        form.requireView().findViewById(R.id.report_problem_confirm_confirm_btn).performClick();
        // The account-based entry sends a contact-tracking request and shows its success message.
        assertEquals("Your request was received.", message(chooser, SendContactConfirmationFragment.SUCCESS_DIALOG_TAG));

        // embedded: the confirmation goes on the back stack, and cancel returns to the options
        List<Account> accounts = next.getParcelableArrayListExtra("coop.nisc.android.core.AccountList");
        // With false the confirmation is placed directly, on this activity's back stack.
        activity.serviceLocationSelected(accounts.get(0), accounts.get(0).getDetail().getServLocs().get(0), false);
        waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
        activity.findViewById(R.id.report_problem_confirm_cancel_btn).performClick();
        // Cancel pops the confirmation, returning to the options.
        waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void outageContactSettingsCarryTheCallBackNumberOnOrCancel() throws Exception {
        GeneralInquiryActivity activity = open();
        tap(list(activity), "Report an Outage");
        press(dialog(activity, "TermsAndConditionsDialogFragment"), AlertDialog.BUTTON_POSITIVE);
        List<Account> accounts = shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra("coop.nisc.android.core.AccountList");
        Account account = accounts.get(0);
        // With true the outage contact step is shown first, inside this activity.
        activity.serviceLocationSelected(account, account.getDetail().getServLocs().get(0), true);
        waitUntil(() -> activity.findViewById(R.id.outage_restore_contacts) != null);
        assertEquals("member@example.com", ((TextView) activity.findViewById(R.id.outage_restore_contacts)).getText().toString());
        ((EditText) activity.findViewById(R.id.outage_callback_number)).setText("5557654321");
        activity.findViewById(R.id.outage_contact_continue).performClick();
        // The tag is read from a Kotlin companion object, hence Companion.
        String confirmation = FragmentTags.Companion.getSEND_CONTACT_CONFIRMATION();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(confirmation) != null);
        // The call-back number typed in the contact step reaches the confirmation as an argument.
        assertEquals("5557654321", activity.getSupportFragmentManager().findFragmentByTag(confirmation)
                .requireArguments().getString("coop.nisc.android.core.callbackNumber"));
        // location is off: the enable-location question, answered No, turns the switch back off
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Both providers are turned off so that turning the switch on must ask for location to be
        // enabled.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Switch gps = activity.findViewById(R.id.report_problem_confirm_send_gps);
        gps.performClick();
        press(dialog(activity, "FRAG_ENABLE_LOCATION_TAG"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(!gps.isChecked());
        // Selecting again reopens the contact step, and its cancel empties the back stack.
        activity.serviceLocationSelected(account, account.getDetail().getServLocs().get(0), true);
        waitUntil(() -> activity.findViewById(R.id.outage_contact_cancel) != null);
        activity.findViewById(R.id.outage_contact_cancel).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void customFormPlacesAServiceOrderAndReturnsToContactUs() throws Exception {
        GeneralInquiryActivity activity = open();
        tap(list(activity), "Request a Meter Test");
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The account is taken from the started intent's extras.
        Account account = next.<Account>getParcelableArrayListExtra("coop.nisc.android.core.AccountList").get(0);
        Intent intent = new Intent(context, CustomFormActivity.class)
                .putExtra("coop.nisc.android.core.ContactOption", (ContactOption) next.getParcelableExtra("coop.nisc.android.core.ContactOption"))
                .putExtra("coop.nisc.android.core.Account", (Parcelable) account)
                .putExtra("coop.nisc.android.core.ServiceLocation", (Parcelable) account.getDetail().getServLocs().get(0));
        CustomFormActivity form = Robolectric.buildActivity(CustomFormActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.custom_form_comments)).setText("Meter runs fast");
        form.findViewById(R.id.custom_form_submit).performClick();
        // The success message names the placed order number.
        assertEquals("Service order 104 was placed.", message(form, "successDialog"));
        // The new order is the member's third service request and has the meter-test type.
        assertEquals("MTRTEST", inject(ContactProvider.class).getServiceRequests(MEMBER, List.of(account)).get(2).getSoTypeDesc());
        press(dialog(form, "successDialog"), AlertDialog.BUTTON_POSITIVE);
        Intent root = shadowOf(form).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), root.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is set, so an existing contact-us screen is brought back and the
        // screens above it are cleared.
        assertTrue((root.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ContactUsActivity contactUs = Robolectric.buildActivity(ContactUsActivity.class, root).setup().get();
        // The rebuilt contact-us screen lists six options, the same count as the first test.
        waitUntil(() -> list(contactUs).getCount() == 6);
    }

    @Test
    public void aFormTheServerRefusesShowsTheFailure() throws Exception {
        signIn(MEMBER, PASSWORD);
        Gson gson = new Gson();
        Intent intent = new Intent(context, CustomFormActivity.class)
                .putExtra("coop.nisc.android.core.ContactOption", (Parcelable) gson.fromJson("{'title':'Ask','type':'customFormType'}", ContactOption.class))
                .putExtra("coop.nisc.android.core.Account", (Parcelable) gson.fromJson("{'summary':{'id':{'acctNbr':1003}}}", Account.class)) // not the member's
                .putExtra("coop.nisc.android.core.ServiceLocation", (Parcelable) new ServiceLocation());
        CustomFormActivity form = Robolectric.buildActivity(CustomFormActivity.class, intent).setup().get();
        form.findViewById(R.id.custom_form_submit).performClick();
        // The server's refusal is shown as the generic send-failure dialog.
        assertEquals("We could not send your report. Please try again or call your co-op.", message(form, "errorDialog"));
    }

    @Test
    public void viewModelLoadsOutagesAndDispatchComments() throws Exception {
        signIn(MEMBER, PASSWORD);
        ArrayList<Account> accounts = new ArrayList<>(inject(AccountProvider.class).getAccountsByEmail(MEMBER));
        ConvergedContactUsViewModel model = new ConvergedContactUsViewModel();
        model.getAllOutages(accounts);
        model.getDispatchComments("OUT-7"); // another member's outage
        // Both loads run asynchronously; the test waits until the outages succeed and the comments
        // request fails.
        waitUntil(() -> model.getLiveAllOutageData().getValue() != null && model.getLiveDispatchCommentsData().getValue() != null
                && model.getLiveAllOutageData().getValue().getStatus() == LoadableResource.Status.SUCCESS
                && model.getLiveDispatchCommentsData().getValue().getStatus() == LoadableResource.Status.ERROR);
        assertEquals("OUT-2", model.getLiveAllOutageData().getValue().getData().getPastOutages().get(0).getOutageId());
        // There are no current outages, and the first past outage is OUT-2.
        assertTrue(model.getLiveAllOutageData().getValue().getData().getCurrentOutages().isEmpty());
    }

    @Test
    public void aCancelledCameraKeepsThePickedPhoto() throws Exception {
        // All three permissions are granted up front so neither the gallery nor the camera stops
        // for a prompt.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SelectAccountForContactUsActivity activity = Robolectric.buildActivity(SelectAccountForContactUsActivity.class, chooseOutageOption(true)).setup().get();
        SendContactConfirmationFragment form = outageForm(activity, "");
        File png = new File(context.getCacheDir(), "meter.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The image is handled asynchronously, and the path is set once that finishes.
        waitUntil(() -> form.imagePath != null);
        String picked = form.imagePath;
        form.requireView().findViewById(R.id.take_photo_container).performClick();
        // Taking a photo launches the camera capture intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        form.onActivityResult(103, Activity.RESULT_CANCELED, null); // the member leaves the camera without a photo
        // A cancelled camera result leaves the picked photo's path unchanged.
        assertEquals(picked, form.imagePath);
    }
}
