package coop.nisc.android.core.server.provider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.pojo.industry.SystemOfRecord;
import coop.nisc.android.core.pojo.registration.UserPasswordResetResponse;
import coop.nisc.android.core.pojo.servicelocation.ServiceLocationAddress;
import coop.nisc.android.core.pojo.two_factor_auth.TwoFactorContact;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.response.DataProviderException;

import coop.nisc.android.core.pojo.messenger.MessengerData;
import coop.nisc.android.core.pojo.messenger.MessengerTransport;
import coop.nisc.android.core.pojo.messenger.notification.EventSubscription;
import coop.nisc.android.core.pojo.messenger.notification.PowerUsageSaveRequest;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

/** The signed-in member's settings on the server: printed bills, registered accounts, two-factor contacts. */
public class SettingsProvider extends RestProvider {

    @Inject
    public SettingsProvider(OkHttpClient client, Gson gson, ServiceProviderContext serviceProviderContext,
                            PreferenceManager preferenceManager) {
        super(client, gson, serviceProviderContext, preferenceManager);
    }

    public void setPrintedBillOn(long acctNbr, boolean printedBillOn, SystemOfRecord systemOfRecord) throws DataProviderException {
        JsonObject body = new JsonObject();
        body.addProperty("acctNbr", acctNbr);
        body.addProperty("printedBillOn", printedBillOn);
        body.addProperty("systemOfRecord", String.valueOf(systemOfRecord));
        post("paperless/account", body, JsonObject.class);
    }

    public void setAllAccountsPrintedBillOn(String userName, boolean printedBillOn) throws DataProviderException {
        JsonObject body = new JsonObject();
        body.addProperty("userName", userName);
        body.addProperty("printedBillOn", printedBillOn);
        post("paperless/all", body, JsonObject.class);
    }

    /** Removes the accounts from the login. */
    public void unsubscribe(List<Long> acctNbrs) throws DataProviderException {
        post("accounts/unsubscribe", acctNbrs, Object.class);
    }

    /** Removes every account of the system of record from the login. */
    public void unsubscribeAll(SystemOfRecord systemOfRecord) throws DataProviderException {
        JsonObject body = new JsonObject();
        body.addProperty("systemOfRecord", String.valueOf(systemOfRecord));
        post("accounts/unsubscribeAll", body, Object.class);
    }

    /** Adds a two-factor contact; answers with all the member's contacts. */
    public List<TwoFactorContact> saveTwoFactorContact(TwoFactorContact contact) throws DataProviderException {
        return post("twoFactor/contacts", contact, new TypeToken<List<TwoFactorContact>>() { }.getType());
    }

    /** A new authenticator-app key for the member. */
    public String generateTotp() throws DataProviderException {
        JsonObject answer = post("twoFactor/totp", new JsonObject(), JsonObject.class);
        return answer.get("key").getAsString();
    }

    /** Adds the authenticator app once the code it shows matches the key; answers with all contacts. */
    public List<TwoFactorContact> verifyTotp(String code, TwoFactorContact contact) throws DataProviderException {
        JsonObject body = gson.toJsonTree(contact).getAsJsonObject();
        body.addProperty("code", code);
        return post("twoFactor/totp/verify", body, new TypeToken<List<TwoFactorContact>>() { }.getType());
    }

    /** The member's notification contacts, the co-op's notifications and the member's subscriptions. */
    public MessengerData getMessengerData() throws DataProviderException {
        return get("messenger", MessengerData.class);
    }

    /** Replaces the subscriber's power-usage alert subscriptions; answers the messenger data as stored. */
    public MessengerData savePowerUsageSubscriptions(String subscriberId, PowerUsageSaveRequest request) throws DataProviderException {
        return post("messenger/powerUsage?subscriberId=" + subscriberId, request, MessengerData.class);
    }

    /** Adds the subscriber's subscriptions (such as budget alerts); answers the messenger data as stored. */
    public MessengerData addSubscriptions(String subscriberId, List<EventSubscription> subscriptions) throws DataProviderException {
        return post("messenger/subscriptions?subscriberId=" + subscriberId, subscriptions, MessengerData.class);
    }

    /** Removes one of the member's subscriptions; answers the messenger data as stored. */
    public MessengerData deleteSubscription(EventSubscription subscription) throws DataProviderException {
        return post("messenger/subscriptions/delete", subscription, MessengerData.class);
    }

    /** The member's answers to the co-op's security questions, by question. */
    public Map<String, String> getHintAnswers() throws DataProviderException {
        return get("hintAnswers", new TypeToken<Map<String, String>>() { }.getType());
    }

    public void saveHintAnswers(Map<String, String> answers) throws DataProviderException {
        post("hintAnswers", answers, JsonObject.class);
    }

    /** Changes the signed-in member's password; the answer's result code is 0 on success, 48 when the co-op's rules refuse it. */
    public UserPasswordResetResponse changePassword(String currentPassword, String newPassword) throws DataProviderException {
        JsonObject body = new JsonObject();
        body.addProperty("currentPassword", currentPassword);
        body.addProperty("password", newPassword);
        return post("password/update", body, UserPasswordResetResponse.class);
    }

    /** Makes the address the member's e-mail and sign-in name. */
    public void changeEmail(String email) throws DataProviderException {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        post("email/change", body, JsonObject.class);
    }

    /** Adds a notification contact; answers the messenger data as stored. */
    public MessengerData addContact(MessengerTransport contact) throws DataProviderException {
        return post("messenger/contacts", contact, MessengerData.class);
    }

    /** Removes a notification contact; answers the messenger data as stored. */
    public MessengerData deleteContact(MessengerTransport contact) throws DataProviderException {
        return post("messenger/contacts/delete", contact, MessengerData.class);
    }

    /** The descriptions the member gave their meters, by external meter base id. */
    public Map<String, String> getMeterDescriptions() throws DataProviderException {
        Map<String, String> descriptions = new LinkedHashMap<>();
        for (JsonElement e : this.<JsonArray>get("meterDescriptions", JsonArray.class)) {
            descriptions.put(e.getAsJsonObject().get("meter").getAsString(), e.getAsJsonObject().get("description").getAsString());
        }
        return descriptions;
    }

    /** Keeps the descriptions (by external meter base id) of the account's meters; a blank one removes it. */
    public void saveMeterDescriptions(long acctNbr, Map<String, String> descriptions) throws DataProviderException {
        JsonArray body = new JsonArray();
        for (Map.Entry<String, String> description : descriptions.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("acctNbr", acctNbr);
            entry.addProperty("meter", description.getKey());
            entry.addProperty("description", description.getValue());
            body.add(entry);
        }
        post("meterDescriptions", body, JsonArray.class);
    }

    /** Keeps the account's billing address. */
    public void saveBillingAddress(long acctNbr, ServiceLocationAddress address) throws DataProviderException {
        JsonObject body = new JsonObject();
        body.addProperty("acctNbr", acctNbr);
        body.add("billingAddress", gson.toJsonTree(address));
        post("accounts/billingAddress", body, JsonObject.class);
    }
}
