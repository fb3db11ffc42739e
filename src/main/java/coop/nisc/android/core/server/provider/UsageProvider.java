/*
 * Reads usage data through the shared GET helper, which prefixes the current provider's domain and
 * sends the stored session. Both methods build their query strings by plain concatenation, so each
 * value goes into the URL as its toString form, without encoding.
 */
package coop.nisc.android.core.server.provider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.pojo.reading.Industry;
import coop.nisc.android.core.pojo.usage.bidgely.BidgelyWidgetType;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.response.DataProviderException;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

/** Usage readings on the server. */
public class UsageProvider extends RestProvider {

    @Inject
    public UsageProvider(OkHttpClient client, Gson gson, ServiceProviderContext serviceProviderContext,
                         PreferenceManager preferenceManager) {
        super(client, gson, serviceProviderContext, preferenceManager);
    }

    /** The usage readings the server holds for a service location. */
    public JsonArray getUsage(long serviceLocationId) throws DataProviderException {
        // The raw JSON array is handed back for the caller to read; for id 42 the path is
        // "usage?serviceLocation=42".
        return get("usage?serviceLocation=" + serviceLocationId, JsonArray.class);
    }

    /** The HTML of an energy-insight widget for the account's service location and industry. */
    public String getInsightWidget(BidgelyWidgetType type, Industry industry, Long acctNbr, Long serviceLocation)
            throws DataProviderException {
        // Java concatenation turns a null acctNbr or serviceLocation into the text "null" in the
        // query.
        JsonObject widget = get("insightWidget?type=" + type + "&industry=" + industry + "&acctNbr=" + acctNbr
                + "&serviceLocation=" + serviceLocation, JsonObject.class);
        return widget.get("html").getAsString();
    }
}
