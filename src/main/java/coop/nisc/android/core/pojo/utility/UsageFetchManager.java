package coop.nisc.android.core.pojo.utility;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.squareup.otto.Bus;

import coop.nisc.android.core.database.repository.AccountRepository;
import coop.nisc.android.core.event.usage.PrefetchCompletedEvent;
import coop.nisc.android.core.log.impl.Logger;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation;
import coop.nisc.android.core.server.provider.UsageProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Prefetches the usage of the member's service locations in the background, at most
 * LOCATION_THRESHOLD locations per run, and posts PrefetchCompletedEvent on the bus when a run ends.
 */
@Singleton
public class UsageFetchManager {
    static final int LOCATION_THRESHOLD = 10;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final UsageProvider usageProvider;
    private final AccountRepository accountRepository;
    private final Bus bus;
    private final Map<Long, JsonArray> usageByLocation = new ConcurrentHashMap<>();
    private volatile boolean started;
    private volatile boolean complete;
    private volatile boolean stoppedDueToThreshold;

    @Inject
    public UsageFetchManager(UsageProvider usageProvider, AccountRepository accountRepository, Bus bus) {
        this.usageProvider = usageProvider;
        this.accountRepository = accountRepository;
        this.bus = bus;
    }

    /** Fetches the usage of every location of the stored accounts. */
    public void startUsageFetch(boolean forceRefresh) {
        fetch(null, forceRefresh);
    }

    public void startUsageFetchForLocation(boolean forceRefresh, ServiceLocation location) {
        fetch(Collections.singletonList(location), forceRefresh);
    }

    /** Null locations stand for every location of the stored accounts, read off the main thread. */
    private void fetch(List<ServiceLocation> only, boolean forceRefresh) {
        started = true;
        complete = false;
        EXECUTOR.execute(() -> {
            try {
                List<ServiceLocation> locations = only != null ? only : new ArrayList<>();
                if (only == null) {
                    for (Account account : accountRepository.getAccounts(null)) {
                        locations.addAll(account.getDetail().getServLocs());
                    }
                }
                int fetched = 0;
                for (ServiceLocation location : locations) {
                    if (fetched == LOCATION_THRESHOLD) {
                        stoppedDueToThreshold = true;
                        break;
                    }
                    if (forceRefresh || !usageByLocation.containsKey(location.getId())) {
                        usageByLocation.put(location.getId(), usageProvider.getUsage(location.getId()));
                    }
                    fetched++;
                }
            } catch (Exception e) {
                Logger.w(getClass(), "The usage prefetch stopped early", e);
            } finally {
                // complete turns true on the main thread with its event, so no screen sees one without the other
                new Handler(Looper.getMainLooper()).post(() -> {
                    complete = true;
                    bus.post(new PrefetchCompletedEvent());
                });
            }
        });
    }

    /** The prefetched usage of the location, or null when it has not been fetched. */
    public JsonArray getUsage(ServiceLocation location) {
        return usageByLocation.get(location.getId());
    }

    public boolean hasLocationAlreadyBeenFetched(ServiceLocation location) {
        return usageByLocation.containsKey(location.getId());
    }

    public void resetUsageFetch() {
        started = false;
        complete = false;
        stoppedDueToThreshold = false;
    }

    public boolean hasUsageFetchStarted() {
        return started;
    }

    public boolean isUsageFetchComplete() {
        return complete;
    }

    public boolean getStoppedDueToThreshold() {
        return stoppedDueToThreshold;
    }
}
