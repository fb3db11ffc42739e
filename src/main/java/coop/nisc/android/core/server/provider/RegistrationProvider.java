package coop.nisc.android.core.server.provider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.pojo.registration.Registration;
import coop.nisc.android.core.pojo.registration.RegistrationSubmission;
import coop.nisc.android.core.pojo.registration.UserPasswordResetResponse;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.response.DataProviderException;

import java.util.List;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

/** Registering an account, recovering a forgotten e-mail or password, and changing it while signed out. */
public class RegistrationProvider extends RestProvider {

    @Inject
    public RegistrationProvider(OkHttpClient client, Gson gson, ServiceProviderContext serviceProviderContext,
                                PreferenceManager preferenceManager) {
        super(client, gson, serviceProviderContext, preferenceManager);
    }

    /** The fields ("accountNumber", "name") the co-op checks to identify a member's account. */
    public List<String> getSecurityFields() throws DataProviderException {
        return call(serviceProviderContext.getCurrentDomain() + "securityFields", null, new TypeToken<List<String>>() { }.getType(), null);
    }

    /** Opens a password reset for the account's user; the submission keeps the reset. */
    public void recoverPassword(RegistrationSubmission submission) throws DataProviderException {
        JsonObject answer = call(serviceProviderContext.getCurrentDomain() + "recovery/password", submission, JsonObject.class, null);
        submission.setResetToken(answer.get("resetToken").getAsString());
    }

    /** The e-mail addresses registered for the account. */
    public List<String> recoverEmail(RegistrationSubmission submission) throws DataProviderException {
        JsonObject answer = call(serviceProviderContext.getCurrentDomain() + "recovery/email", submission, JsonObject.class, null);
        return gson.fromJson(answer.get("emails"), new TypeToken<List<String>>() { }.getType());
    }

    /** Changes the password of an open reset; on success the new session is kept for later calls. */
    public UserPasswordResetResponse changePassword(RegistrationSubmission submission, String newPassword, String twoFactorCode)
            throws DataProviderException {
        JsonObject body = gson.toJsonTree(submission).getAsJsonObject();
        body.addProperty("password", newPassword);
        body.addProperty("twoFactorCode", twoFactorCode);
        UserPasswordResetResponse response = call(serviceProviderContext.getCurrentDomain() + "password/change", body,
                UserPasswordResetResponse.class, null);
        if (response.getToken() != null) {
            preferenceManager.getProviderPreferences().edit().putString(SESSION_TOKEN, response.getToken()).apply();
        }
        return response;
    }

    /**
     * Registers the account: for the signed-in user when authenticated, else as a new user. The
     * answer's "status" is SUCCESS or TWO_FACTOR_REQUIRED (with a "message").
     */
    public JsonObject register(Registration registration, boolean authenticated) throws DataProviderException {
        return call(serviceProviderContext.getCurrentDomain() + "registration", registration, JsonObject.class,
                authenticated ? session() : null);
    }
}
