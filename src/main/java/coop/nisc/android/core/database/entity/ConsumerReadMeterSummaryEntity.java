/*
 * Room row for one cached meter, keyed by provider, account and meter number. userId is not part
 * of the key.
 */
package coop.nisc.android.core.database.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/** A cached meter whose readings the member enters. */
@Entity(tableName = "consumer_read_meter_summary", primaryKeys = {"providerId", "acctNbr", "meterNbr"})
public class ConsumerReadMeterSummaryEntity {
    @NonNull
    public String providerId = "";
    public long acctNbr;
    @NonNull
    public String meterNbr = "";
    // A second row for the same meter replaces the first, whatever its userId.
    public String userId;
    public String json;
}
