/*
 * Fetches the directory of service providers, plus a co-op's configuration, detail and the user's
 * permissions. The directory base comes from the DIRECTORY_URL global preference when set, and
 * otherwise from the directory_url string resource, which is why a Context is kept. The
 * configuration and detail calls take an explicit domain and return JSON text rather than typed
 * objects.
 */
package coop.nisc.android.core.server.provider;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import coop.nisc.android.core.R;
import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.pojo.utility.ServiceProvider;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.response.DataProviderException;

import android.content.Context;

import java.util.List;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

/** The directory of service providers and each co-op's configuration, detail and the user's permissions. */
public class CoopConfigurationProvider extends RestProvider {
    /** Global preference overriding where the directory of service providers is served. */
    public static final String DIRECTORY_URL = "directoryUrl";
    private final Context context;

    @Inject
    public CoopConfigurationProvider(Context context, OkHttpClient client, Gson gson,
                                     ServiceProviderContext serviceProviderContext, PreferenceManager preferenceManager) {
        super(client, gson, serviceProviderContext, preferenceManager);
        this.context = context;
    }

    public List<ServiceProvider> getServiceProviders() throws DataProviderException {
        // A stored override fully replaces the resource value, so it must end with a slash for
        // "providers" to form its own path segment.
        String base = preferenceManager.getGlobalPreferences().getString(DIRECTORY_URL, context.getString(R.string.directory_url));
        return call(base + "providers", null, new TypeToken<List<ServiceProvider>>() { }.getType(), null);
    }

    public String getCoopConfigurationJson(String domain) throws DataProviderException {
        // The reply is parsed as a generic JsonElement and written back out by Gson, so callers
        // get re-serialized JSON, not the bytes as received. The cast selects Gson's
        // toJson(JsonElement) overload.
        return gson.toJson((JsonElement) call(domain + "configuration", null, JsonElement.class, null));
    }

    public String getCoopDetailJson(String domain) throws DataProviderException {
        return gson.toJson((JsonElement) call(domain + "coopDetail", null, JsonElement.class, null));
    }

    public List<String> getUserPermissions() throws DataProviderException {
        return get("permissions", new TypeToken<List<String>>() { }.getType());
    }
}
