package coop.nisc.android.core.server.service;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import coop.nisc.android.core.dependencyinjection.SmartHubToothpick;
import coop.nisc.android.core.log.impl.Logger;
import coop.nisc.android.core.server.provider.AccountProvider;

/**
 * Pulls the signed-in user's notifications or alerts from the server and hands them on in an
 * ordered broadcast (action ACTION_RECEIVED, extras "kind" and "messagesJson"), so that a screen
 * in front can hold them back.
 */
public abstract class MessageFetchService extends AbstractJobIntentService {
    public static final String ACTION_RECEIVED = "coop.nisc.android.core.intent.action.MESSAGES_RECEIVED";

    protected abstract String kind();

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            AccountProvider provider = SmartHubToothpick.getInjector().getInstance(AccountProvider.class);
            Intent received = new Intent(ACTION_RECEIVED).setPackage(getPackageName())
                    .putExtras(intent)
                    .putExtra("kind", kind())
                    .putExtra("messagesJson", new Gson().toJson(provider.getMessages(kind())));
            sendOrderedBroadcast(received, null);
        } catch (Exception e) {
            Logger.e(getClass(), "Unable to fetch " + kind(), e);
        }
    }
}
