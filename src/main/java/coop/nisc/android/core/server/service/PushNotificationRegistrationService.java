/*
 * Makes sure the installation has a push token and sends it to the server. The token is a random
 * UUID, so it stays the same across providers. The "sentPushTokenToCloudPortal" flag is kept in
 * the provider preferences and is set only after registerPushToken returns.
 */
package coop.nisc.android.core.server.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import coop.nisc.android.core.dependencyinjection.SmartHubToothpick;
import coop.nisc.android.core.log.impl.Logger;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.provider.AccountProvider;

import java.util.UUID;

/**
 * Registers this installation's push token with the server once per provider. Push messaging has
 * no host here, so the token is one made for the installation and kept in the global preferences.
 */
public class PushNotificationRegistrationService extends AbstractJobIntentService {
    private static final int JOB_ID = 13;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, PushNotificationRegistrationService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        PreferenceManager preferenceManager = SmartHubToothpick.getInjector().getInstance(PreferenceManager.class);
        SharedPreferences global = preferenceManager.getGlobalPreferences();
        String token = global.getString("pushToken", null);
        // Only the first run creates a token. Later runs reuse the stored one, so the server
        // receives the same value each time.
        if (token == null) {
            token = UUID.randomUUID().toString();
            global.edit().putString("pushToken", token).apply();
        }
        try {
            SmartHubToothpick.getInjector().getInstance(AccountProvider.class).registerPushToken(token);
            preferenceManager.getProviderPreferences().edit().putBoolean("sentPushTokenToCloudPortal", true).apply();
        } catch (Exception e) {
            Logger.e(getClass(), "Unable to register the push token", e);
        }
    }
}
