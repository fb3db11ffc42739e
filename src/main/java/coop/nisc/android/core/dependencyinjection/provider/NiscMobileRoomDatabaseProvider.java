package coop.nisc.android.core.dependencyinjection.provider;

import android.content.Context;

import androidx.room.Room;

import coop.nisc.android.core.database.NiscMobileRoomDatabase;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/** Opens the app's database once and hands out that one instance. */
@Singleton
public class NiscMobileRoomDatabaseProvider implements Provider<NiscMobileRoomDatabase> {
    private final Context context;
    private NiscMobileRoomDatabase database;

    @Inject
    public NiscMobileRoomDatabaseProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public synchronized NiscMobileRoomDatabase get() {
        if (database == null) {
            database = Room.databaseBuilder(context, NiscMobileRoomDatabase.class, "nisc_mobile.db")
                    .fallbackToDestructiveMigration().allowMainThreadQueries().build();
        }
        return database;
    }
}
