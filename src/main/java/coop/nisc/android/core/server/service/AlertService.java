/*
 * Queues the fetch under job id 12 and supplies the kind "alerts", which MessageFetchService
 * requests from the server and puts in its broadcast.
 */
package coop.nisc.android.core.server.service;

import android.content.Context;
import android.content.Intent;

/** Pulls the signed-in user's alerts. */
public class AlertService extends MessageFetchService {
    private static final int JOB_ID = 12;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, AlertService.class, JOB_ID, intent);
    }

    @Override
    protected String kind() {
        return "alerts";
    }
}
