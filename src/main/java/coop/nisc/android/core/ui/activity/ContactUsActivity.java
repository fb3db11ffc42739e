package coop.nisc.android.core.ui.activity;

import com.squareup.otto.Subscribe;

import coop.nisc.android.core.event.servicestatus.OutageContactSettingsCancelledEvent;
import coop.nisc.android.core.event.servicestatus.OutageContactSettingsCompletedEvent;

/** The root of contact us: the co-op's contact options, which the custom form returns to. */
public class ContactUsActivity extends GeneralInquiryActivity {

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
