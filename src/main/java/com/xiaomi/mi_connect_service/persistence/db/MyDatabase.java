/*
 * Declares the Room database that holds the EndPointEntity and P2pConfig tables at schema version
 * 7, and hands out one process-wide instance. getInstance builds the database lazily under a class
 * lock, using the application context, and registers the three step migrations and the destructive
 * fallbacks. It then sets the created flag if the database file already exists on disk. A create
 * callback sets the same flag when Room creates the schema on first open, so isDatabaseCreated
 * reports true once either path has run.
 */
package com.xiaomi.mi_connect_service.persistence.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.endpoint2.EndPointEntity;
import app.endpoint2.P2pConfig;

import identity.MiIdentityManager;

import com.xiaomi.mi_connect_service.persistence.db.dao.EndPointDao;
import com.xiaomi.mi_connect_service.persistence.db.dao.P2PConfigDao;


// 定义数据库的 Entity 和 version
@Database(entities = {
        EndPointEntity.class,
        P2pConfig.class},
        version = 7,
        exportSchema = false)
public abstract class MyDatabase extends RoomDatabase {

    public abstract EndPointDao endPointDao();
    public abstract P2PConfigDao p2pConfigDao();
    /*数据库版本自增时，必须定义该对象*/
    private static Migration migration4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //版本4到版本5的升级, serviceSecurityType is new added column
            database.execSQL("ALTER TABLE endPoints ADD COLUMN serviceSecurityType INTEGER DEFAULT 0 NOT NULL");
        }
    };

    private static Migration migration5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //版本5到版本6的升级, physicalBtAddr is new added column
            database.execSQL("ALTER TABLE endPoints ADD COLUMN physicalBtAddr VARCHAR DEFAULT \"\"");
        }
    };

    // Both new columns start as NULL, then every existing row gets localUidHash set to the current
    // account hash, which is read before the ALTER statements run and passed as a bind argument
    // instead of being spliced into the SQL.
    private static Migration migration6_7 = new Migration(6, 7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            Object[] bindArgs = { MiIdentityManager.SingletonHolder.instance.getAccountHash() };
            //版本6到版本7的升级, ltkValidityPeriod and localUidHash are new added columns
            database.execSQL("ALTER TABLE endPoints ADD COLUMN ltkValidityPeriod VARCHAR DEFAULT NULL");
            database.execSQL("ALTER TABLE endPoints ADD COLUMN localUidHash BLOB DEFAULT NULL");
            database.execSQL("UPDATE endpoints SET localUidHash = ?", bindArgs);
        }
    };
    /*数据库版本自增时，必须定义该对象*/

    private static volatile MyDatabase sInstance;
    @VisibleForTesting
    public static final String DATABASE_NAME = "basic-miconncet-db";
    // Per-instance flag that stays false until updateDatabaseCreated finds the file or the
    // onCreate callback fires.
    private boolean mIsDatabaseCreated = false;

    public static void markDatabaseCreated(MyDatabase database) {
        database.setDatabaseCreated();
    }

    private static MyDatabase buildDatabase(final Context context) {
        //手动管理 databaseCreated
        RoomDatabase.Builder builder = Room.databaseBuilder(context, MyDatabase.class, DATABASE_NAME);
        RoomDatabase.Callback databaseCreated = new RoomDatabase.Callback() {
            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                // Looks up the singleton instead of capturing the instance under construction,
                // which does not exist yet when this callback object is created.
                markDatabaseCreated(getInstance(context));
            }
        };
        builder.addCallback(databaseCreated);
        // Together with the migrations below, upgrades from versions 4, 5 or 6 run the listed
        // steps; any other upgrade path with no migration, and any downgrade, drops and recreates
        // the tables and loses the stored rows.
        builder.fallbackToDestructiveMigration();
        builder.fallbackToDestructiveMigrationOnDowngrade();
        //数据库升级时的适配操作
        builder.addMigrations(migration4_5,migration5_6,migration6_7);
        return (MyDatabase) builder.build();
    }

    //单例模式
    public static MyDatabase getInstance(final Context context) {
        // Double-checked locking: the volatile read outside the lock is the fast path, and the
        // second read inside the lock stops two threads that both saw null from building two
        // databases.
        MyDatabase instance = sInstance;
        if (instance == null) {
            synchronized (MyDatabase.class) {
                instance = sInstance;
                if (instance == null) {
                    // Uses the application context so the singleton holds no shorter-lived
                    // context, and checks the file before publishing to sInstance so other threads
                    // see the flag already set when the file existed.
                    instance = buildDatabase(context.getApplicationContext());
                    instance.updateDatabaseCreated(context.getApplicationContext());
                    sInstance = instance;
                }
            }
        }
        return instance;
    }

    /**
     * Check whether the database already exists and expose it via {@link #isDatabaseCreated()}
     */
    private void updateDatabaseCreated(final Context context) {
        // getDatabasePath only builds the path; exists() tells whether an earlier run left the
        // file behind.
        if (context.getDatabasePath(DATABASE_NAME).exists()) {
            setDatabaseCreated();
        }
    }

    private void setDatabaseCreated() {
        mIsDatabaseCreated = true;
    }

    public boolean isDatabaseCreated() {
        return mIsDatabaseCreated;
    }

}
