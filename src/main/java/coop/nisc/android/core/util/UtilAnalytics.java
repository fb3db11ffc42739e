package coop.nisc.android.core.util;

import android.content.Context;

import coop.nisc.android.core.log.impl.Logger;

/** Analytics has no host here: page views and events are only logged. */
public final class UtilAnalytics {
    private UtilAnalytics() {
    }

    public static void trackPageView(Context context, String pageId) {
        Logger.d(UtilAnalytics.class, "page view " + pageId);
    }

    public static void trackEvent(Context context, String pageId, String category, String action, long label) {
        Logger.d(UtilAnalytics.class, "event " + pageId + " " + category + " " + action + " " + label);
    }

    public static String buildPageView(String gadgetName, String page) {
        return gadgetName + "/" + page;
    }
}
