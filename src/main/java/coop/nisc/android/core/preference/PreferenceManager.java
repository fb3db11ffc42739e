package coop.nisc.android.core.preference;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's preferences: the global ones, shared by every service provider, and those of the
 * current service provider, where the signed-in user's credentials and settings are kept.
 */
@Singleton
public class PreferenceManager {
    /** Global preference naming the current service provider's id. */
    public static final String CURRENT_PROVIDER = "currentProvider";
    private final Context context;

    @Inject
    public PreferenceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public SharedPreferences getGlobalPreferences() {
        return context.getSharedPreferences("global", Context.MODE_PRIVATE);
    }

    public SharedPreferences getProviderPreferences() {
        return getProviderPreferences(getGlobalPreferences().getString(CURRENT_PROVIDER, "none"));
    }

    public SharedPreferences getProviderPreferences(String providerId) {
        return context.getSharedPreferences("provider_" + providerId, Context.MODE_PRIVATE);
    }
}
