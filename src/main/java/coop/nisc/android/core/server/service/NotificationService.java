/*
 * Queues the fetch under job id 11, apart from alerts' 12, and supplies the kind "notifications"
 * that MessageFetchService requests and broadcasts.
 */
package coop.nisc.android.core.server.service;

import android.content.Context;
import android.content.Intent;

/** Pulls the signed-in user's notifications. */
public class NotificationService extends MessageFetchService {
    private static final int JOB_ID = 11;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, NotificationService.class, JOB_ID, intent);
    }

    @Override
    protected String kind() {
        return "notifications";
    }
}
