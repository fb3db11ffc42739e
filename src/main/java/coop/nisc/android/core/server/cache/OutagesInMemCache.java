package coop.nisc.android.core.server.cache;

import coop.nisc.android.core.pojo.outage.PowerOutage;

import java.util.List;

import javax.inject.Singleton;

/** The current outages last fetched, kept for the session; cleared once the member reports a new one. */
@Singleton
public class OutagesInMemCache {
    private List<PowerOutage> outages;

    @javax.inject.Inject
    public OutagesInMemCache() {
    }

    public synchronized List<PowerOutage> getOutages() {
        return outages;
    }

    public synchronized void setOutages(List<PowerOutage> outages) {
        this.outages = outages;
    }

    public synchronized void clear() {
        outages = null;
    }
}
