package coop.nisc.android.core.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import coop.nisc.android.core.pojo.utility.ServiceProvider;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    /** Each chosen service provider with its preferences. */
    public Map<ServiceProvider, SharedPreferences> getAllProviderPreferences(Context context) {
        List<ServiceProvider> providers = new Gson().fromJson(getGlobalPreferences().getString("serviceProviders", "[]"),
                new TypeToken<List<ServiceProvider>>() { }.getType());
        Map<ServiceProvider, SharedPreferences> all = new LinkedHashMap<>();
        for (ServiceProvider provider : providers) {
            all.put(provider, getProviderPreferences(provider.getId()));
        }
        return all;
    }
}
