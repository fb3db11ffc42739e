package coop.nisc.android.core.util;

import android.content.Context;

import coop.nisc.android.core.log.impl.Logger;

/** Analytics has no host here: page views and events are only logged. */
public final class UtilAnalytics {
    private UtilAnalytics() {
    }

    /** The page id of a page within an area ("area/page"). */
    public static void trackPageView(Context context, String pageId) {
        Logger.d(UtilAnalytics.class, "page view " + pageId);
    }

    public static void trackEvent(Context context, String pageId, String category, String action, long label) {
        Logger.d(UtilAnalytics.class, "event " + pageId + " " + category + " " + action + " " + label);
    }

    /** A page id from the app area and the page within it, e.g. "DOCUMENTS/companyDocuments". */
    public static String buildPageView(String... parts) {
        return String.join("/", parts);
    }
}
