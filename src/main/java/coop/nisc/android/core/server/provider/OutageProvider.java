/*
 * Sends the accounts' outage queries and new outage reports to the server through the inherited
 * get and post helpers. The outage queries post the accounts as a list of account numbers built by
 * accountNumbers, which ContactProvider also uses. The report and call-back calls build their JSON
 * bodies by hand, and of these only reportOutage reads its answer.
 */
package coop.nisc.android.core.server.provider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.outage.DispatchComment;
import coop.nisc.android.core.pojo.outage.OutageContainer;
import coop.nisc.android.core.pojo.outage.PowerOutage;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.response.DataProviderException;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

/** Outages on the server: the accounts' outages, their dispatch comments, and new outage reports. */
public class OutageProvider extends RestProvider {

    @Inject
    public OutageProvider(OkHttpClient client, Gson gson, ServiceProviderContext serviceProviderContext,
                          PreferenceManager preferenceManager) {
        super(client, gson, serviceProviderContext, preferenceManager);
    }

    public OutageContainer getAllOutages(List<Account> accounts) throws DataProviderException {
        // getAllOutages answers with one container object, while getCurrentOutages answers with a
        // list; both post the same account-number list.
        return post("outages", accountNumbers(accounts), OutageContainer.class);
    }

    public ArrayList<PowerOutage> getCurrentOutages(List<Account> accounts) throws DataProviderException {
        return post("outages/current", accountNumbers(accounts), new TypeToken<ArrayList<PowerOutage>>() {}.getType());
    }

    public ArrayList<DispatchComment> getDispatchComments(String outageId) throws DataProviderException {
        // URLEncoder applies form encoding, so a space becomes "+" and a slash "%2F": "OUT 12/3"
        // is sent as "OUT+12%2F3".
        return get("outages/comments?outageId=" + URLEncoder.encode(outageId, StandardCharsets.UTF_8), new TypeToken<ArrayList<DispatchComment>>() {}.getType());
    }

    /** Reports an outage at the location; true when the server took it. */
    public boolean reportOutage(long acctNbr, String callBackNumber, Long serviceLocation, String comments)
            throws DataProviderException {
        JsonObject report = new JsonObject();
        report.addProperty("acctNbr", acctNbr);
        report.addProperty("callBackNumber", callBackNumber);
        // A null serviceLocation is set as JSON null in the report rather than left out.
        report.addProperty("serviceLocation", serviceLocation);
        report.addProperty("comments", comments);
        JsonObject answer = post("outages/report", report, JsonObject.class);
        // A reply without "reported" throws NullPointerException rather than returning false.
        return answer.get("reported").getAsBoolean();
    }

    /** Stores the number the co-op calls the user back on. */
    public void registerCallBackNumber(String callBackNumber, String user) throws DataProviderException {
        JsonObject body = new JsonObject();
        body.addProperty("callBackNumber", callBackNumber);
        body.addProperty("user", user);
        // The reply is parsed but not used.
        post("outages/callBackNumber", body, JsonObject.class);
    }

    static ArrayList<Long> accountNumbers(List<Account> accounts) {
        ArrayList<Long> numbers = new ArrayList<>();
        // A null list throws NullPointerException here, whereas BillingProvider.accountNumbers
        // returns an empty list. The numbers keep the accounts' order, duplicates included.
        for (Account account : accounts) numbers.add(account.getSummary().getId().getAcctNbr());
        return numbers;
    }
}
