package coop.nisc.android.core.server.provider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.response.DataProviderException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The one way the app reaches its server: JSON over HTTP to the current service provider's domain,
 * with the signed-in session sent along. Failures become DataProviderExceptions carrying the HTTP
 * status, or 400 when the server cannot be reached.
 */
public abstract class RestProvider {
    /** Provider preference holding the session the server opened at sign-in. */
    public static final String SESSION_TOKEN = "sessionToken";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    protected final OkHttpClient client;
    protected final Gson gson;
    protected final ServiceProviderContext serviceProviderContext;
    protected final PreferenceManager preferenceManager;

    protected RestProvider(OkHttpClient client, Gson gson, ServiceProviderContext serviceProviderContext,
                           PreferenceManager preferenceManager) {
        this.client = client;
        this.gson = gson;
        this.serviceProviderContext = serviceProviderContext;
        this.preferenceManager = preferenceManager;
    }

    protected <T> T get(String path, Type type) throws DataProviderException {
        return call(serviceProviderContext.getCurrentDomain() + path, null, type, session());
    }

    protected <T> T post(String path, Object body, Type type) throws DataProviderException {
        return call(serviceProviderContext.getCurrentDomain() + path, body, type, session());
    }

    protected String session() {
        return preferenceManager.getProviderPreferences().getString(SESSION_TOKEN, null);
    }

    /** GET when body is null, else POST of the body as JSON; the answer is read as the given type. */
    protected <T> T call(String url, Object body, Type type, String bearer) throws DataProviderException {
        Request.Builder request = new Request.Builder().url(url);
        if (bearer != null) {
            request.header("Authorization", "Bearer " + bearer);
        }
        if (body != null) {
            request.post(RequestBody.create(gson.toJson(body), JSON));
        }
        try (Response response = client.newCall(request.build()).execute()) {
            String text = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                String message = response.message();
                try {
                    JsonObject error = gson.fromJson(text, JsonObject.class);
                    if (error != null && error.has("error")) {
                        message = error.get("error").getAsString();
                    }
                } catch (RuntimeException ignored) {
                    // not a JSON error body: the HTTP reason stands
                }
                throw new DataProviderException(message, response.code());
            }
            return gson.fromJson(text, type);
        } catch (IOException e) {
            throw new DataProviderException("Unable to reach the server. Check your internet connection.", 400);
        }
    }
}
