/*
 * Room data access for the account table and the consumer_read_meter_summary table. Each account
 * statement is scoped by provider and user. Both inserts replace any row whose primary key already
 * exists.
 */
package coop.nisc.android.core.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import coop.nisc.android.core.database.entity.AccountEntity;
import coop.nisc.android.core.database.entity.ConsumerReadMeterSummaryEntity;

import java.util.List;

@Dao
public interface AccountDao {
    /**
     * Rows come back sorted by account number, then by service, so the service rows of one account
     * sit next to each other.
     */
    @Query("SELECT * FROM account WHERE providerId = :providerId AND userId = :userId ORDER BY acctNbr, service")
    List<AccountEntity> getAccounts(String providerId, String userId);

    /**
     * REPLACE lets a row with the same provider, user, account number and service overwrite the
     * one already stored.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<AccountEntity> accounts);

    @Query("DELETE FROM account WHERE providerId = :providerId AND userId = :userId")
    void clear(String providerId, String userId);

    /**
     * Only the timestamp column changes; the stored JSON keeps the timestamp it was written with.
     */
    @Query("UPDATE account SET bankDraftTimestamp = :timestamp WHERE providerId = :providerId AND userId = :userId AND acctNbr = :acctNbr")
    void updateBankDraftTimestamp(String providerId, String userId, long acctNbr, long timestamp);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertReadMeters(List<ConsumerReadMeterSummaryEntity> summaries);
}
