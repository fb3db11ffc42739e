package coop.nisc.android.core.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import coop.nisc.android.core.database.entity.AccountEntity;
import coop.nisc.android.core.database.entity.ConsumerReadMeterSummaryEntity;

/** The app's own database: cached accounts and meters. */
@Database(entities = {AccountEntity.class, ConsumerReadMeterSummaryEntity.class}, version = 1, exportSchema = false)
public abstract class NiscMobileRoomDatabase extends RoomDatabase {
    public abstract AccountDao accountDao();
}
