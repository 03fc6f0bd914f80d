/*
 * Declares the Room database for the five cloud-config entities, stored in idm_cloud_config.db at
 * schema version 2 with the ActionConverter type converters, and hands out its one DAO.
 * getInstance builds a single process-wide instance on first use through the builder with the
 * 1-to-2 migration registered, whose statements add three columns to app_cloud_config and create
 * the app_intent and block_list_config tables with unique indexes.
 */
package com.xiaomi.idm.security.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.xiaomi.idm.security.db.converter.ActionConverter;
import com.xiaomi.idm.security.db.entity.AppFindableService;
import com.xiaomi.idm.security.db.entity.AppIntent;
import com.xiaomi.idm.security.db.entity.AppRegisteredService;
import com.xiaomi.idm.security.db.entity.IDMAppConfig;
import com.xiaomi.idm.security.db.entity.IDMBlockListConfig;

@Database(entities = {IDMAppConfig.class, AppFindableService.class, AppRegisteredService.class, AppIntent.class,
        IDMBlockListConfig.class}, version = 2, exportSchema = false)
@TypeConverters({ActionConverter.class})
public abstract class IDMAppConfigDataBase extends RoomDatabase {

    private static final String DB_NAME = "idm_cloud_config.db";
    private volatile static IDMAppConfigDataBase instance;
    // SQLite requires a default when a NOT NULL column is added, so rows that already exist
    // receive 0. block_list_config's primary key spans all seven columns, so only a rule identical
    // in every column counts as a duplicate, and the DAO's REPLACE insert then overwrites it.
    public final static Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.q("ALTER TABLE `app_cloud_config` ADD COLUMN `pkgChangeTime` INTEGER DEFAULT 0 NOT NULL");
            database.q("ALTER TABLE `app_cloud_config` ADD COLUMN `pkgCreateTime` INTEGER DEFAULT 0 NOT NULL");
            database.q("ALTER TABLE `app_cloud_config` ADD COLUMN `installationCheckup` INTEGER DEFAULT 0 NOT NULL");
            database.q("CREATE TABLE `app_intent` (`serviceType` TEXT NOT NULL, `appid` INTEGER NOT NULL," +
                    "`action` TEXT ,`extra` TEXT , PRIMARY KEY(`serviceType`))");
            database.q("CREATE UNIQUE INDEX index_app_intent_serviceType ON app_intent (serviceType)");

            database.q("CREATE TABLE `block_list_config` (`minRomVersion` INTEGER NOT NULL, `maxRomVersion` INTEGER NOT NULL," +
                    "`minIdmVersion` INTEGER NOT NULL," +
                            "`maxIdmVersion` INTEGER NOT NULL," +
                            "`clientId` TEXT NOT NULL," +
                            "`serviceType` TEXT NOT NULL," +
                            "`blockInterfaces` TEXT NOT NULL, PRIMARY KEY(`minRomVersion`,`maxRomVersion`,`minIdmVersion`," +
                    "`maxIdmVersion`,`clientId`,`serviceType`,`blockInterfaces`))");

            database.q("CREATE UNIQUE INDEX index_block_list_config_minRomVersion_maxRomVersion_minIdmVersion_" +
                    "maxIdmVersion_clientId_serviceType_blockInterfaces ON block_list_config (`minRomVersion`,`maxRomVersion`," +
                    "`minIdmVersion`,`maxIdmVersion`,`clientId`,`serviceType`,`blockInterfaces`)");
        }
    };

    private static IDMAppConfigDataBase create(final Context context) {
        return Room.databaseBuilder(context, IDMAppConfigDataBase.class,
                DB_NAME).addMigrations(MIGRATION_1_2).j().d();
    }

    // Double-checked locking: the outer check skips the lock once the volatile field is set, and
    // the inner one stops two threads that both saw null from building two databases. The context
    // is used only by the call that builds the instance; later arguments are ignored.
    public static IDMAppConfigDataBase getInstance(Context context) {
        if (instance == null) {
            synchronized (IDMAppConfigDataBase.class) {
                if (instance == null) {
                    instance = create(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void clearAllTables() {}

    @Override
    @NonNull
    public InvalidationTracker createInvalidationTracker() {
        return null;
    }

    @Override
    @NonNull
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        return null;
    }

    public abstract AppConfigDataDao getAppConfigDataDao();
}
