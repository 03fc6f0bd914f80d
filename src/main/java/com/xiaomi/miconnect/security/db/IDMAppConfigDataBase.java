/*
 * Declares the Room database stored in idm_cloud_config.db at schema version 2, with five entity
 * tables and ActionConverter applied to field conversion. getInstance builds one shared instance
 * lazily through create, which registers the 1-to-2 migration and allows the database to be
 * recreated destructively only on a downgrade. Data access goes through the DAO returned by
 * getAppConfigDataDao, the same interface that AppConfigDataDaoProxy wraps.
 */
package com.xiaomi.miconnect.security.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.xiaomi.miconnect.security.db.converter.ActionConverter;
import com.xiaomi.miconnect.security.db.entity.AppFindableService;
import com.xiaomi.miconnect.security.db.entity.AppIntent;
import com.xiaomi.miconnect.security.db.entity.AppRegisteredService;
import com.xiaomi.miconnect.security.db.entity.IDMAppConfig;
import com.xiaomi.miconnect.security.db.entity.IDMBlockListConfig;

@Database(entities = {IDMAppConfig.class, AppFindableService.class, AppRegisteredService.class, AppIntent.class, IDMBlockListConfig.class}, exportSchema = false, version = 2)
@TypeConverters({ActionConverter.class})
public abstract class IDMAppConfigDataBase extends RoomDatabase {
    private static final String DB_NAME = "idm_cloud_config.db";
    // The SQL here must produce exactly the schema Room derives from the entity classes; otherwise
    // Room rejects the database when it opens. Column types, nullability, primary keys and index
    // names all have to match.
    static final Migration MIGRATION_1_2 = new Migration(1, 2) { // from class: com.xiaomi.miconnect.security.db.IDMAppConfigDataBase.1
        @Override // androidx.room.migration.Migration
        public void migrate(SupportSQLiteDatabase database) {
            // DEFAULT 0 is required because SQLite cannot add a NOT NULL column to a table that
            // may already hold rows unless the column has a default. Existing rows read 0 for each
            // of the three new columns.
            database.execSQL("ALTER TABLE `app_cloud_config` ADD COLUMN `pkgChangeTime` INTEGER DEFAULT 0 NOT NULL");
            database.execSQL("ALTER TABLE `app_cloud_config` ADD COLUMN `pkgCreateTime` INTEGER DEFAULT 0 NOT NULL");
            database.execSQL("ALTER TABLE `app_cloud_config` ADD COLUMN `installationCheckup` INTEGER DEFAULT 0 NOT NULL");
            // serviceType is the primary key, so each service type has at most one intent row. The
            // unique index that follows is created so the schema matches what Room expects.
            database.execSQL("CREATE TABLE `app_intent` (`serviceType` TEXT NOT NULL, `appid` INTEGER NOT NULL,`action` TEXT ,`extra` TEXT , PRIMARY KEY(`serviceType`))");
            database.execSQL("CREATE UNIQUE INDEX index_app_intent_serviceType ON app_intent (serviceType)");
            // The primary key spans all seven columns, so two rows conflict only when every column
            // is equal. Rows that differ in just one version bound can coexist.
            database.execSQL("CREATE TABLE `block_list_config` (`minRomVersion` INTEGER NOT NULL, `maxRomVersion` INTEGER NOT NULL,`minIdmVersion` INTEGER NOT NULL,`maxIdmVersion` INTEGER NOT NULL,`clientId` TEXT NOT NULL,`serviceType` TEXT NOT NULL,`blockInterfaces` TEXT NOT NULL, PRIMARY KEY(`minRomVersion`,`maxRomVersion`,`minIdmVersion`,`maxIdmVersion`,`clientId`,`serviceType`,`blockInterfaces`))");
            database.execSQL("CREATE UNIQUE INDEX index_block_list_config_minRomVersion_maxRomVersion_minIdmVersion_maxIdmVersion_clientId_serviceType_blockInterfaces ON block_list_config (`minRomVersion`,`maxRomVersion`,`minIdmVersion`,`maxIdmVersion`,`clientId`,`serviceType`,`blockInterfaces`)");
        }
    };
    // Marked volatile so that the double-checked read in getInstance never sees a partly built
    // instance from another thread.
    private static volatile IDMAppConfigDataBase instance;

    public abstract AppConfigDataDao getAppConfigDataDao();

    @Override // androidx.room.RoomDatabase
    @NonNull
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        return null;
    }

    @Override // androidx.room.RoomDatabase
    @NonNull
    public InvalidationTracker createInvalidationTracker() {
        return null;
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
    }

    private static IDMAppConfigDataBase create(Context context) {
        RoomDatabase.Builder databaseBuilder = Room.databaseBuilder(context, IDMAppConfigDataBase.class, DB_NAME);
        databaseBuilder.addMigrations(MIGRATION_1_2);
        // Only a downgrade wipes and recreates the database. An upgrade from a version with no
        // registered migration is not covered, so Room fails when opening it.
        databaseBuilder.fallbackToDestructiveMigrationOnDowngrade();
        return (IDMAppConfigDataBase) databaseBuilder.build();
    }

    // The first check skips locking once the instance exists, and the second stops two threads
    // that both saw null from each building a database. Only the first caller's context is used.
    public static IDMAppConfigDataBase getInstance(Context context) {
        if (instance == null) {
            synchronized (IDMAppConfigDataBase.class) {
                if (instance == null) {
                    // Using the application context keeps the process-wide singleton from holding
                    // on to a shorter-lived context such as an Activity.
                    instance = create(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
}
