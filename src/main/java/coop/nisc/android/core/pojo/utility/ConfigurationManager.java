package coop.nisc.android.core.pojo.utility;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.provider.CoopConfigurationProvider;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The current co-op's configuration, detail and the signed-in user's permissions, downloaded from
 * the server and kept in the provider preferences, so they are there on the next start.
 */
@Singleton
public class ConfigurationManager {
    private static final String CONFIGURATION = "coopConfigurationJson";
    private static final String DETAIL = "coopDetailJson";
    private static final String PERMISSIONS = "userPermissions";
    private static final String CONTACT_TRACKING_OPTIONS = "contactTrackingOptions";
    private final PreferenceManager preferenceManager;
    private final ServiceProviderContext serviceProviderContext;
    private final CoopConfigurationProvider provider;
    private final Gson gson;

    @Inject
    public ConfigurationManager(PreferenceManager preferenceManager, ServiceProviderContext serviceProviderContext,
                                CoopConfigurationProvider provider, Gson gson) {
        this.preferenceManager = preferenceManager;
        this.serviceProviderContext = serviceProviderContext;
        this.provider = provider;
        this.gson = gson;
    }

    private SharedPreferences prefs() {
        return preferenceManager.getProviderPreferences();
    }

    /** Downloads the configuration when asked to or when none is kept yet. */
    public void initCoopConfiguration(boolean download) throws Exception {
        initCoopConfiguration(prefs().getString(CONFIGURATION, null), download);
    }

    /** Keeps the given configuration JSON, or the downloaded one when download is set or the JSON is null. */
    public void initCoopConfiguration(String json, boolean download) throws Exception {
        if (download || json == null) {
            json = provider.getCoopConfigurationJson(serviceProviderContext.getCurrentDomain());
        }
        gson.fromJson(json, CoopConfiguration.class); // refuses JSON that is not a configuration before it is kept
        prefs().edit().putString(CONFIGURATION, json).apply();
    }

    public void initCoopDetail() throws Exception {
        prefs().edit().putString(DETAIL, provider.getCoopDetailJson(serviceProviderContext.getCurrentDomain())).apply();
    }

    public void initUserPermissions() throws Exception {
        prefs().edit().putString(PERMISSIONS, gson.toJson(provider.getUserPermissions())).apply();
    }

    public void clearCoopConfiguration() {
        prefs().edit().remove(CONFIGURATION).apply();
    }

    public void clearContactTrackingOptions() {
        prefs().edit().remove(CONTACT_TRACKING_OPTIONS).apply();
    }

    public CoopConfiguration getCoopConfiguration() {
        return gson.fromJson(prefs().getString(CONFIGURATION, null), CoopConfiguration.class);
    }

    /** The current co-op's settings, or null before the configuration is kept. */
    public CoopSettings getCoopSettings() {
        CoopConfiguration configuration = getCoopConfiguration();
        return configuration == null ? null : configuration.getSettings();
    }

    public CoopDetail getCoopDetail() {
        return gson.fromJson(prefs().getString(DETAIL, null), CoopDetail.class);
    }

    public boolean hasPermission(String permission) {
        List<String> permissions = gson.fromJson(prefs().getString(PERMISSIONS, "[]"), new TypeToken<List<String>>() { }.getType());
        return (permissions != null ? permissions : new ArrayList<String>()).contains(permission);
    }
}
