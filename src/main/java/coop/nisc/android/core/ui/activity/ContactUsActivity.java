package coop.nisc.android.core.ui.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.squareup.otto.Subscribe;

import coop.nisc.android.core.R;
import coop.nisc.android.core.event.servicestatus.OutageContactSettingsCancelledEvent;
import coop.nisc.android.core.event.servicestatus.OutageContactSettingsCompletedEvent;
import coop.nisc.android.core.pojo.contactus.CoopContactUsOptions;
import coop.nisc.android.core.preference.ContactUsPreferences;
import coop.nisc.android.core.preference.PreferenceManager;

/**
 * The root of contact us: the co-op's contact options, which the custom form returns to; where the
 * options offer tracking, the member's service requests are one tap away.
 */
public class ContactUsActivity extends GeneralInquiryActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        CoopContactUsOptions options = ContactUsPreferences.Companion.getCoopContactUsOptions(inject(PreferenceManager.class));
        if (options != null && options.getTrackIssues()) {
            getMenuInflater().inflate(R.menu.contact_us_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.track_service_requests) {
            startActivity(new Intent(this, TrackServiceRequestActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Otto finds only the subscriber methods a class declares itself.
    @Subscribe
    @Override
    public void onOutageContactSettingsCompletedEvent(OutageContactSettingsCompletedEvent event) {
        super.onOutageContactSettingsCompletedEvent(event);
    }

    @Subscribe
    @Override
    public void onOutageContactSettingsCancelledEvent(OutageContactSettingsCancelledEvent event) {
        super.onOutageContactSettingsCancelledEvent(event);
    }
}
