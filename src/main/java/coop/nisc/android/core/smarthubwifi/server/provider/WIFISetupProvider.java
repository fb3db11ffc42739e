package coop.nisc.android.core.smarthubwifi.server.provider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.provider.RestProvider;
import coop.nisc.android.core.server.response.DataProviderException;
import coop.nisc.android.core.smarthubwifi.pojo.AccessToken;
import coop.nisc.android.core.smarthubwifi.pojo.MemberLoginPayload;
import coop.nisc.android.core.smarthubwifi.pojo.NonMemberRefreshPayload;

import java.util.List;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

/** Sign-in to the connected-home Wi-Fi service, which the co-op's domain serves under wifi/. */
public class WIFISetupProvider extends RestProvider {
    /** Provider preference holding the Wi-Fi access token. */
    public static final String WIFI_TOKEN = "wifiToken";

    @Inject
    public WIFISetupProvider(OkHttpClient client, Gson gson, ServiceProviderContext serviceProviderContext,
                             PreferenceManager preferenceManager) {
        super(client, gson, serviceProviderContext, preferenceManager);
    }

    public AccessToken memberLogin(MemberLoginPayload payload) throws DataProviderException {
        return call(serviceProviderContext.getCurrentDomain() + "wifi/memberLogin", payload, AccessToken.class, null);
    }

    /** A non-member's new access token and the refresh token to send next time. */
    public AccessToken nonMemberRefreshToken(NonMemberRefreshPayload payload) throws DataProviderException {
        return call(serviceProviderContext.getCurrentDomain() + "wifi/nonMemberRefresh", payload, AccessToken.class, null);
    }

    /** The Wi-Fi subscribers (networks) the member manages. */
    public List<JsonObject> getSubscribers() throws DataProviderException {
        return call(serviceProviderContext.getCurrentDomain() + "wifi/subscribers", null,
                new TypeToken<List<JsonObject>>() { }.getType(), preferenceManager.getProviderPreferences().getString(WIFI_TOKEN, null));
    }
}
