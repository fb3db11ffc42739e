package coop.nisc.android.core.event.servicestatus;

/** The member left the outage contact settings without going on. */
public class OutageContactSettingsCancelledEvent {
}
