package coop.nisc.android.core.ui;

/** A screen whose views and events are tracked for analytics. */
public interface Trackable {
    String getPageId();

    void trackEvent(String category, String action, long label);
}
