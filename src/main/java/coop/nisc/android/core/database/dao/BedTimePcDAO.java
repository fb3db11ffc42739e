package coop.nisc.android.core.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Update;

import coop.nisc.android.core.smarthubwifi.pojo.BedtimePCListItem;

/** The bedtime schedules kept on the device. */
@Dao
public interface BedTimePcDAO {
    /** Stores a new schedule and returns its row id. */
    @Insert
    long insertBedtimePc(BedtimePCListItem item);

    @Update
    void updateBedtimePc(BedtimePCListItem item);
}
