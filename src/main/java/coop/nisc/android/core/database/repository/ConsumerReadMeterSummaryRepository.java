/*
 * Turns each meter summary into a Room row keyed by the current provider, the account and the
 * meter number, storing the whole summary as Gson JSON. All rows are written in a single insert
 * call through the account DAO.
 */
package coop.nisc.android.core.database.repository;

import com.google.gson.Gson;

import coop.nisc.android.core.database.entity.ConsumerReadMeterSummaryEntity;
import coop.nisc.android.core.dependencyinjection.provider.NiscMobileRoomDatabaseProvider;
import coop.nisc.android.core.pojo.reading.ConsumerReadMeterSummary;
import coop.nisc.android.core.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/** The meters whose readings the member enters, cached in the app's database. */
public class ConsumerReadMeterSummaryRepository {
    private final NiscMobileRoomDatabaseProvider databaseProvider;
    private final PreferenceManager preferenceManager;
    private final Gson gson;

    @Inject
    public ConsumerReadMeterSummaryRepository(NiscMobileRoomDatabaseProvider databaseProvider, PreferenceManager preferenceManager, Gson gson) {
        this.databaseProvider = databaseProvider;
        this.preferenceManager = preferenceManager;
        this.gson = gson;
    }

    public void add(List<ConsumerReadMeterSummary> summaries) {
        List<ConsumerReadMeterSummaryEntity> entities = new ArrayList<>();
        for (ConsumerReadMeterSummary summary : summaries) {
            ConsumerReadMeterSummaryEntity entity = new ConsumerReadMeterSummaryEntity();
            // The provider is read from preferences again for each summary, and is "none" when
            // unset.
            entity.providerId = preferenceManager.getGlobalPreferences().getString(PreferenceManager.CURRENT_PROVIDER, "none");
            entity.acctNbr = summary.getAcctNbr();
            entity.meterNbr = summary.getMeterNbr();
            // Unlike the account cache, the user id comes from the summary itself, not from
            // preferences, and it is not part of the key.
            entity.userId = summary.getUserId();
            entity.json = gson.toJson(summary);
            entities.add(entity);
        }
        // The read-meter insert lives on AccountDao. With REPLACE, an existing row for the same
        // provider, account and meter is overwritten.
        databaseProvider.get().accountDao().insertReadMeters(entities);
    }
}
