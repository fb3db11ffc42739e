package coop.nisc.android.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import coop.nisc.android.core.pojo.utility.ServiceProvider;
import coop.nisc.android.core.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The service providers the member has chosen from the directory, and the current one, whose
 * domain the app's server calls go to. Both are kept in the global preferences.
 */
@Singleton
public class ServiceProviderContext {
    private static final String PROVIDERS = "serviceProviders";
    private final PreferenceManager preferenceManager;
    private final Gson gson;

    @Inject
    public ServiceProviderContext(PreferenceManager preferenceManager, Gson gson) {
        this.preferenceManager = preferenceManager;
        this.gson = gson;
    }

    public List<ServiceProvider> getAvailable() {
        List<ServiceProvider> list = gson.fromJson(preferenceManager.getGlobalPreferences().getString(PROVIDERS, "[]"),
                new TypeToken<List<ServiceProvider>>() { }.getType());
        return list != null ? list : new ArrayList<>();
    }

    public ServiceProvider getCurrent() {
        String id = preferenceManager.getGlobalPreferences().getString(PreferenceManager.CURRENT_PROVIDER, null);
        for (ServiceProvider provider : getAvailable()) {
            if (provider.getId().equals(id)) {
                return provider;
            }
        }
        return null;
    }

    /** Makes the provider the current one, adding it to the chosen providers (replacing an older entry). */
    public void setCurrent(ServiceProvider provider) {
        List<ServiceProvider> available = getAvailable();
        for (int i = available.size() - 1; i >= 0; i--) {
            if (available.get(i).getId().equals(provider.getId())) {
                available.remove(i);
            }
        }
        available.add(provider);
        SharedPreferences.Editor editor = preferenceManager.getGlobalPreferences().edit();
        editor.putString(PROVIDERS, gson.toJson(available)).putString(PreferenceManager.CURRENT_PROVIDER, provider.getId()).apply();
        preferenceManager.getProviderPreferences(provider.getId()).edit().putString("coopName", provider.getName()).apply();
    }

    /** Forgets a chosen provider and its preferences; removing the current one leaves none current. */
    public void remove(ServiceProvider provider, Context context) {
        List<ServiceProvider> available = getAvailable();
        available.remove(provider);
        SharedPreferences.Editor editor = preferenceManager.getGlobalPreferences().edit().putString(PROVIDERS, gson.toJson(available));
        if (provider.equals(getCurrent())) {
            editor.remove(PreferenceManager.CURRENT_PROVIDER);
        }
        editor.apply();
        preferenceManager.getProviderPreferences(provider.getId()).edit().clear().apply();
    }

    /** True when the current provider's server runs on the Negril platform (a flag in the directory). */
    public boolean isNegril() {
        ServiceProvider current = getCurrent();
        return current != null && current.isNegril();
    }

    public boolean hasCurrentServiceProvider() {
        return getCurrent() != null;
    }

    public String getCurrentDomain() {
        ServiceProvider current = getCurrent();
        return current != null ? current.getDomain() : null;
    }
}
