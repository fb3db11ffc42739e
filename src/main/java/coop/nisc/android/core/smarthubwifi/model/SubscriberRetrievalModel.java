package coop.nisc.android.core.smarthubwifi.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.smarthubwifi.server.provider.WIFISetupProvider;

import java.util.List;

import javax.inject.Inject;

/**
 * Loads the member's Wi-Fi subscribers and keeps them in the provider preferences; the member has
 * manageable devices when there is at least one.
 */
public class SubscriberRetrievalModel {
    private final WIFISetupProvider provider;
    private final PreferenceManager preferenceManager;
    private final Gson gson;

    @Inject
    public SubscriberRetrievalModel(WIFISetupProvider provider, PreferenceManager preferenceManager, Gson gson) {
        this.provider = provider;
        this.preferenceManager = preferenceManager;
        this.gson = gson;
    }

    public void initSubscribers() throws Exception {
        List<JsonObject> subscribers = provider.getSubscribers();
        preferenceManager.getProviderPreferences().edit()
                .putString("wifiSubscribers", gson.toJson(subscribers))
                .putBoolean("wifiManageableDevices", !subscribers.isEmpty())
                .apply();
    }
}
