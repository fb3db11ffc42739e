package coop.nisc.android.core.smarthubwifi.server;

import android.app.Application;

import com.google.gson.Gson;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.provider.RestProvider;
import coop.nisc.android.core.server.response.DataProviderException;

import java.lang.reflect.Type;

import okhttp3.OkHttpClient;

/** Calls the Wi-Fi service under the co-op's domain + "wifi/"; the given client sends the Wi-Fi token. */
public class WIFIRestClient extends RestProvider {

    public WIFIRestClient(Application app, OkHttpClient client, Gson gson, ServiceProviderContext serviceProviderContext,
                          PreferenceManager preferenceManager) {
        super(client, gson, serviceProviderContext, preferenceManager);
    }

    /** GET when body is null, else POST of the body as JSON. */
    public <T> T send(String path, Object body, Type type) throws DataProviderException {
        return call(serviceProviderContext.getCurrentDomain() + "wifi/" + path, body, type, null);
    }
}
