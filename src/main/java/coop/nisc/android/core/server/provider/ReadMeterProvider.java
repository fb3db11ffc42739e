/*
 * Fetches the meters whose readings the member enters, and sends one reading at a time. Both calls
 * go through the inherited post helper: the lookup posts the accounts' numbers, and the submit
 * posts a small map.
 */
package coop.nisc.android.core.server.provider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.reading.ConsumerReadMeterSummary;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.response.DataProviderException;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

/** Meters whose readings the member enters. */
public class ReadMeterProvider extends RestProvider {

    @Inject
    public ReadMeterProvider(OkHttpClient client, Gson gson, ServiceProviderContext serviceProviderContext,
                             PreferenceManager preferenceManager) {
        super(client, gson, serviceProviderContext, preferenceManager);
    }

    public Collection<ConsumerReadMeterSummary> getConsumerReadMeters(List<Account> accounts) throws DataProviderException {
        // BillingProvider.accountNumbers turns a null account list into an empty one, so the
        // request then carries an empty list instead of failing.
        return post("readMeters", BillingProvider.accountNumbers(accounts), new TypeToken<List<ConsumerReadMeterSummary>>() { }.getType());
    }

    /** Sends the member's reading of a meter; the answer is the meter with the reading stored as its present one. */
    public ConsumerReadMeterSummary submitReading(ConsumerReadMeterSummary summary, long reading) throws DataProviderException {
        Map<String, Object> body = new HashMap<>();
        // The body is a map of the account number, the meter number and the reading as a boxed
        // long, taken from the summary and the argument.
        body.put("acctNbr", summary.getAcctNbr());
        body.put("meterNbr", summary.getMeterNbr());
        body.put("reading", reading);
        return post("readMeters/reading", body, ConsumerReadMeterSummary.class);
    }
}
