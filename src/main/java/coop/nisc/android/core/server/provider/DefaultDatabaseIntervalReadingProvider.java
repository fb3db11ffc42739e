/*
 * Looks up meters by their external base ids alone. It forwards to the inherited three-argument
 * lookup with a null location, so the request carries only the ids and no serviceLocation
 * parameter.
 */
package coop.nisc.android.core.server.provider;

import com.google.gson.Gson;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.pojo.meter.Meter;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.response.DataProviderException;

import java.util.ArrayList;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

/** Reads meters by their external ids alone (multi-meter usage). */
public class DefaultDatabaseIntervalReadingProvider extends OldDefaultDatabaseIntervalReadingProvider {

    @Inject
    public DefaultDatabaseIntervalReadingProvider(OkHttpClient client, Gson gson, ServiceProviderContext serviceProviderContext,
                                                  PreferenceManager preferenceManager) {
        super(client, gson, serviceProviderContext, preferenceManager);
    }

    public ArrayList<Meter> getMetersForServiceLocation(ArrayList<String> externalMeterBaseIds, Object unused)
            throws DataProviderException {
        // Three arguments select the inherited overload rather than calling this method again.
        return getMetersForServiceLocation(externalMeterBaseIds, null, unused);
    }
}
