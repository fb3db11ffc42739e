/*
 * Static builders of intents aimed at the notification and alert services. The class cannot be
 * instantiated.
 */
package coop.nisc.android.core.util;

import android.content.Context;
import android.content.Intent;

import coop.nisc.android.core.server.service.AlertService;
import coop.nisc.android.core.server.service.NotificationService;

public final class IntentFactory {
    /** Extra of a notification pull: whether the member is told of new notifications. */
    public static final String EXTRA_SHOW_NOTIFICATION = "coop.nisc.android.core.ShowNotification";

    /**
     * Private, so the class is used only through its static methods.
     */
    private IntentFactory() {
    }

    /**
     * The flag is stored under EXTRA_SHOW_NOTIFICATION, so whoever handles the intent finds it
     * under that key.
     */
    public static Intent getPullNotificationIntent(Context context, boolean showNotification) {
        return new Intent(context, NotificationService.class).putExtra(EXTRA_SHOW_NOTIFICATION, showNotification);
    }

    public static Intent getAlertIntent(Context context) {
        return new Intent(context, AlertService.class);
    }
}
