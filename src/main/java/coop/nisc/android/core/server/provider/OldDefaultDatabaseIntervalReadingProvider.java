package coop.nisc.android.core.server.provider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.pojo.meter.Meter;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.response.DataProviderException;

import java.util.ArrayList;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

/** Reads the meters of a service location from the interval readings the server holds (single-meter usage). */
public class OldDefaultDatabaseIntervalReadingProvider extends RestProvider {

    @Inject
    public OldDefaultDatabaseIntervalReadingProvider(OkHttpClient client, Gson gson, ServiceProviderContext serviceProviderContext,
                                                     PreferenceManager preferenceManager) {
        super(client, gson, serviceProviderContext, preferenceManager);
    }

    /** The meters with readings among the given external meter base ids, at the location when one is given. */
    public ArrayList<Meter> getMetersForServiceLocation(ArrayList<String> externalMeterBaseIds, Long serviceLocation, Object unused)
            throws DataProviderException {
        return get("usage/meters?ids=" + String.join(",", externalMeterBaseIds)
                + (serviceLocation == null ? "" : "&serviceLocation=" + serviceLocation), new TypeToken<ArrayList<Meter>>() {}.getType());
    }
}
