/*
 * Room database holding the single ApmSettingData entity at schema version 1, stored in the file
 * apmsettings.db. getInstance builds one shared instance lazily with double-checked locking; the
 * volatile field lets a thread that skips the lock still see a fully built instance. Callers reach
 * the table only through getApmSettingDataDao, which Room's implementation class fills in.
 */
package com.xiaomi.mi_connect_apm.dbm;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import apm.settings.ApmSettingData;


import androidx.sqlite.db.SupportSQLiteOpenHelper;

@Database(entities = {ApmSettingData.class}, version = 1, exportSchema = false)
public abstract class ApmSettingsDataBase extends RoomDatabase {

    private static final String DB_NAME = "apmsettings.db";
    private static volatile ApmSettingsDataBase instance;

    private static ApmSettingsDataBase create(final Context context) {
        // The builder registers no migrations, so raising the version above 1 without adding any
        // would leave Room without an upgrade path.
        return Room.databaseBuilder(
                context,
                ApmSettingsDataBase.class,
                DB_NAME
        ).build();
    }

    public static ApmSettingsDataBase getInstance(Context context) {
        if (instance == null) {
            synchronized (ApmSettingsDataBase.class) {
                if (instance == null) {
                    // The application context is used so the process-wide singleton never keeps a
                    // shorter-lived context such as an Activity alive.
                    instance = create(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    // Placeholder; the generated implementation provides the real behaviour.
    @Override
    public void clearAllTables() {
    }

    // Placeholder; the generated implementation provides the real tracker.
    @Override
    @NonNull
    public InvalidationTracker createInvalidationTracker() {
        return null;
    }

    // Placeholder; the generated implementation provides the real helper.
    @Override
    @NonNull
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        return null;
    }

    public abstract ApmSettingDataDao getApmSettingDataDao();

}
