/*
 * Wraps the contact-us endpoints. Each method packs its arguments into a JSON body or path, sends
 * it with the inherited get or post helper, and unpacks the answer. Three methods (add,
 * uploadImage and createServiceOrder) each read one named member of a JsonObject reply and hand
 * back just that value.
 */
package coop.nisc.android.core.server.provider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.contactus.ContactOption;
import coop.nisc.android.core.pojo.contactus.ContactReason;
import coop.nisc.android.core.pojo.contactus.ContactTrackingUser;
import coop.nisc.android.core.pojo.contactus.FunctionCode;
import coop.nisc.android.core.pojo.contactus.ServiceOrderTypeVerifier;
import coop.nisc.android.core.pojo.contactus.ServiceRequest;
import coop.nisc.android.core.pojo.messenger.OpenEvent;
import coop.nisc.android.core.pojo.messenger.contact.RegisteredContact;
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation;
import coop.nisc.android.core.pojo.terms.TermsAndConditionsSettings;
import coop.nisc.android.core.pojo.terms.TermsAndConditionsTypes;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.response.DataProviderException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

/** Contact-us on the server: contact options, terms, registered contacts, service orders and contact-tracking entries. */
public class ContactProvider extends RestProvider {

    @Inject
    public ContactProvider(OkHttpClient client, Gson gson, ServiceProviderContext serviceProviderContext,
                           PreferenceManager preferenceManager) {
        super(client, gson, serviceProviderContext, preferenceManager);
    }

    public ArrayList<ServiceRequest> getServiceRequests(String userName, List<Account> accounts) throws DataProviderException {
        JsonObject body = new JsonObject();
        body.addProperty("userName", userName);
        // Accounts are sent as numbers only. OutageProvider.accountNumbers has no null guard, so a
        // null list throws NullPointerException before any request, unlike
        // BillingProvider.accountNumbers.
        body.add("accounts", gson.toJsonTree(OutageProvider.accountNumbers(accounts)));
        return post("serviceRequests", body, new TypeToken<ArrayList<ServiceRequest>>() {}.getType());
    }

    public ArrayList<ContactOption> getContactOptions() throws DataProviderException {
        return get("contactOptions", new TypeToken<ArrayList<ContactOption>>() {}.getType());
    }

    /** The verifiers with valid set by the server. */
    public ArrayList<ServiceOrderTypeVerifier> verifyServiceOrderTypes(List<ServiceOrderTypeVerifier> verifiers) throws DataProviderException {
        return post("serviceOrders/verify", verifiers, new TypeToken<ArrayList<ServiceOrderTypeVerifier>>() {}.getType());
    }

    public TermsAndConditionsSettings getTermsAndConditions(TermsAndConditionsTypes type) throws DataProviderException {
        // type.name() is the enum constant's declared name, a Java identifier, so it is appended
        // to the query without encoding.
        return get("terms?type=" + type.name(), TermsAndConditionsSettings.class);
    }

    public ArrayList<RegisteredContact> getRegisteredContacts(List<OpenEvent> openEvents, String user) throws DataProviderException {
        JsonObject body = new JsonObject();
        // The open events are serialized with this provider's Gson instance, so their member names
        // follow that instance's settings.
        body.add("openEvents", gson.toJsonTree(openEvents));
        body.addProperty("user", user);
        return post("registeredContacts", body, new TypeToken<ArrayList<RegisteredContact>>() {}.getType());
    }

    /** Files a contact-tracking entry on the accounts; true when the server took it. */
    public boolean add(String comments, ContactReason reason, ContactTrackingUser contactTrackingUser, List<Account> accounts)
            throws DataProviderException {
        JsonObject body = new JsonObject();
        body.addProperty("comments", comments);
        // reason and contactTrackingUser become nested objects through gson.toJsonTree, and a null
        // one becomes JSON null.
        body.add("reason", gson.toJsonTree(reason));
        body.add("contactTrackingUser", gson.toJsonTree(contactTrackingUser));
        body.add("accounts", gson.toJsonTree(OutageProvider.accountNumbers(accounts)));
        JsonObject answer = post("contacts", body, JsonObject.class);
        // A reply without "added" throws NullPointerException rather than answering false.
        return answer.get("added").getAsBoolean();
    }

    /** Uploads the image file; answers where the server keeps it. */
    public String uploadImage(String filePath) throws DataProviderException, IOException {
        JsonObject body = new JsonObject();
        // Only the last path segment is sent as the name: "/sdcard/meter.jpg" gives "meter.jpg".
        body.addProperty("name", new File(filePath).getName());
        // The whole file is read into memory and Base64-encoded with padding, so the content is
        // about 4/3 of the file size: 3,000 bytes become 4,000 characters. A missing or unreadable
        // file throws IOException before any request is made.
        body.addProperty("content", Base64.getEncoder().encodeToString(Files.readAllBytes(new File(filePath).toPath())));
        JsonObject answer = post("contacts/images", body, JsonObject.class);
        return answer.get("location").getAsString();
    }

    /** Places a service order of the type at the location; answers its number. */
    public long createServiceOrder(Account account, ServiceLocation location, String soTypeCd, FunctionCode function,
                                   String comments) throws DataProviderException {
        JsonObject body = new JsonObject();
        body.addProperty("acctNbr", account.getSummary().getId().getAcctNbr());
        // A null location or function is set as JSON null in the body, while a null account throws
        // before the request.
        body.addProperty("serviceLocation", location == null ? null : location.getId());
        body.addProperty("soTypeCd", soTypeCd);
        body.addProperty("function", function == null ? null : function.name());
        body.addProperty("comments", comments);
        JsonObject answer = post("serviceOrders", body, JsonObject.class);
        // The order number is read from "soNbr" as a long, and a reply without it throws
        // NullPointerException.
        return answer.get("soNbr").getAsLong();
    }
}
