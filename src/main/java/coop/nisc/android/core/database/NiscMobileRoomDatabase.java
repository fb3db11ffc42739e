/*
 * Room database with three entity tables at schema version 2. The two abstract accessors hand out
 * the data-access objects, and Room supplies their implementations.
 */
package coop.nisc.android.core.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import coop.nisc.android.core.database.dao.BedTimePcDAO;
import coop.nisc.android.core.database.entity.AccountEntity;
import coop.nisc.android.core.database.entity.ConsumerReadMeterSummaryEntity;
import coop.nisc.android.core.smarthubwifi.pojo.BedtimePCListItem;

/** The app's own database: cached accounts and meters, and Wi-Fi bedtime schedules. */
@Database(entities = {AccountEntity.class, ConsumerReadMeterSummaryEntity.class, BedtimePCListItem.class}, version = 2, exportSchema = false)
public abstract class NiscMobileRoomDatabase extends RoomDatabase {
    // Serves both the account table and the read-meter table.
    public abstract AccountDao accountDao();

    public abstract BedTimePcDAO bedTimePcDAO();
}
