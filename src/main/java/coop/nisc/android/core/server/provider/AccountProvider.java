/*
 * Wraps the server's sign-in, token, account and profile endpoints. Each method builds a path or
 * JSON body, sends it through the inherited call, get or post helper, and returns the parsed
 * answer. The sign-in and token calls pass null as the last argument to call, where the email
 * query passes session(). basicAuthLogin is the only method here that writes to preferences: it
 * stores the returned token under SESSION_TOKEN.
 */
package coop.nisc.android.core.server.provider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.contactus.CoopContactUsOptions;
import coop.nisc.android.core.pojo.two_factor_auth.AuthenticationRequest;
import coop.nisc.android.core.pojo.usage.BidgelyEligibleAccountInfo;
import coop.nisc.android.core.pojo.userprofile.UserProfile;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.response.DataProviderException;
import coop.nisc.android.core.server.response.LoginResponse;
import coop.nisc.android.core.server.response.OAuthLoginResponse;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/** Sign-in, tokens and the member's accounts and profile on the server. */
public class AccountProvider extends RestProvider {

    @Inject
    public AccountProvider(OkHttpClient client, Gson gson, ServiceProviderContext serviceProviderContext,
                           PreferenceManager preferenceManager) {
        super(client, gson, serviceProviderContext, preferenceManager);
    }

    /** Signs in; the session the server opens is kept for later calls. */
    public LoginResponse basicAuthLogin(AuthenticationRequest request) throws DataProviderException {
        // The domain and path are joined by plain concatenation, so the domain has to end with a
        // slash: a domain ending "/api/" yields ".../api/login".
        LoginResponse response = call(serviceProviderContext.getCurrentDomain() + "login", request, LoginResponse.class, null);
        // Only a non-null token is written; a response without one leaves any token stored earlier
        // in place.
        if (response.getToken() != null) {
            preferenceManager.getProviderPreferences().edit().putString(SESSION_TOKEN, response.getToken()).apply();
        }
        return response;
    }

    public OAuthLoginResponse oAuthLogin(String username, String password) throws DataProviderException {
        // The credentials go as a hand-built JSON object with "username" and "password" members,
        // not as the request type that basicAuthLogin sends.
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        return call(serviceProviderContext.getCurrentDomain() + "oauth/login", body, OAuthLoginResponse.class, null);
    }

    public OAuthLoginResponse oAuthRefreshToken(String token) throws DataProviderException {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        return call(serviceProviderContext.getCurrentDomain() + "oauth/refresh", body, OAuthLoginResponse.class, null);
    }

    public List<Account> getAccountsByEmail(String email) throws DataProviderException {
        // HttpUrl.get throws IllegalArgumentException when the domain does not form a valid URL.
        // addQueryParameter percent-encodes the email, so characters such as "&" stay inside the
        // one parameter.
        String url = HttpUrl.get(serviceProviderContext.getCurrentDomain() + "accounts").newBuilder()
                .addQueryParameter("email", email).build().toString();
        return call(url, null, new TypeToken<List<Account>>() { }.getType(), session());
    }

    public UserProfile getUserProfile() throws DataProviderException {
        return get("userProfile", UserProfile.class);
    }

    public Set<BidgelyEligibleAccountInfo> bidgelyEligibleAccountInfo(String username) throws DataProviderException {
        List<BidgelyEligibleAccountInfo> list = get("bidgelyEligible", new TypeToken<List<BidgelyEligibleAccountInfo>>() { }.getType());
        // The server's list is copied into a LinkedHashSet, which drops entries equal to an
        // earlier one and keeps the server's order for the rest.
        return new LinkedHashSet<>(list);
    }

    /** The net-metered accounts of the signed-in user. */
    public List<JsonObject> getNetMeters() throws DataProviderException {
        return get("netMeters", new TypeToken<List<JsonObject>>() { }.getType());
    }

    /** The signed-in user's notifications or alerts ("notifications", "alerts"). */
    public List<JsonObject> getMessages(String kind) throws DataProviderException {
        // kind is used as the whole path, so it must be a bare segment such as "notifications" or
        // "alerts".
        return get(kind, new TypeToken<List<JsonObject>>() { }.getType());
    }

    /** The ways of contacting the co-op that the given accounts (account numbers) offer. */
    public CoopContactUsOptions getContactUsOptions(List<Long> accountNumbers) throws DataProviderException {
        return post("contactUsOptions", accountNumbers, CoopContactUsOptions.class);
    }

    /** Registers this installation's push token for the signed-in user. */
    public void registerPushToken(String token) throws DataProviderException {
        // The body is the single-member object {"token": ...}, and the parsed answer is not used.
        post("pushToken", Collections.singletonMap("token", token), JsonObject.class);
    }
}
