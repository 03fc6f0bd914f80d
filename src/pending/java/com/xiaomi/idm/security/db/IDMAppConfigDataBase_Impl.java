/*
 * Implements a Room database over five tables: app cloud config rows keyed by client and package,
 * two child service tables whose rows are removed with their parent config row, a per-service-type
 * intent table, and a block-list table keyed by all of its columns. createOpenHelper gives
 * RoomOpenHelper a schema-version-2 delegate, which it calls to create, drop, open and validate
 * the tables. createInvalidationTracker names the same five tables so that change observers cover
 * them. clearAllTables empties every table in one transaction. getAppConfigDataDao lazily builds
 * one shared DAO bound to this database.
 */
package com.xiaomi.idm.security.db;

import a.p.DatabaseConfiguration;
import a.p.InvalidationTracker;
import a.p.RoomOpenHelper;
import a.p.v.DBUtil;
import a.p.v.TableInfo;
import a.r.a.SupportSQLiteDatabase;
import a.r.a.SupportSQLiteOpenHelper;

import android.os.Build;

import androidx.room.RoomDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class IDMAppConfigDataBase_Impl extends IDMAppConfigDataBase {
    /**
     * Null until the first getAppConfigDataDao call; volatile so the unlocked fast-path read there
     * sees a DAO that another thread published under the lock.
     */
    private volatile AppConfigDataDao _appConfigDataDao;

    @Override
    public void clearAllTables() {
        // The code treats API 21 and up as able to defer foreign-key checks inside the
        // transaction; below that it turns enforcement off for the whole clear instead.
        boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= 21;
        // Room throws here on the main thread, because the deletes, checkpoint and VACUUM below
        // all block on disk I/O.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                // Deferred checks run only at commit, so no row is ever judged while the parent
                // and child tables are being emptied part way.
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // The parent table is emptied first; with ON DELETE CASCADE enforced, the two service
            // tables are already empty when their own DELETEs run, and those DELETEs still clear
            // them on the older path where enforcement is off.
            _db.execSQL("DELETE FROM `app_cloud_config`");
            _db.execSQL("DELETE FROM `app_findable_services`");
            _db.execSQL("DELETE FROM `app_registered_services`");
            _db.execSQL("DELETE FROM `app_intent`");
            _db.execSQL("DELETE FROM `block_list_config`");
            // Without this mark endTransaction rolls back, so if any DELETE throws, every table
            // keeps its rows.
            super.setTransactionSuccessful();
        } finally {
            // Runs on success and failure alike, so the transaction is always closed and the
            // cleanup steps below still run.
            super.endTransaction();
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // A full checkpoint moves write-ahead-log content into the main file so VACUUM can
            // reclaim the freed pages; the cursor is closed at once because only the side effect
            // is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction, so it is skipped when the caller still holds an
            // outer transaction that this nested one joined.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // No FTS shadow tables and no views exist in this schema, so both maps are empty.
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // These names must match the tables made in createAllTables; a table left out here would
        // not notify observers when its rows change.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_cloud_config", "app_findable_services", "app_registered_services", "app_intent", "block_list_config");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 is the schema version; RoomOpenHelper compares it and the identity hashes passed
        // after this delegate with what the database holds to choose between creating, migrating
        // or rebuilding.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override // a.p.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The key is the pair (clientId, packageName), yet the unique index on clientId
                // alone allows each clientId in only one row; that uniqueness is what lets the
                // service tables reference clientId as a foreign key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `app_cloud_config` (`clientId` TEXT NOT NULL, `packageName` TEXT NOT NULL, `installationCheckup` INTEGER NOT NULL, `pkgChangeTime` INTEGER NOT NULL, `pkgCreateTime` INTEGER NOT NULL, `signature` TEXT, `platform` TEXT, `description` TEXT, `appName` TEXT, `createTime` INTEGER NOT NULL, `changeTime` INTEGER NOT NULL, `comment` TEXT, `online` INTEGER NOT NULL, PRIMARY KEY(`clientId`, `packageName`))");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_app_cloud_config_clientId` ON `app_cloud_config` (`clientId`)");
                // Deleting a config row deletes the findable services whose parentId equals its
                // clientId; parentId is nullable, and SQLite does not check a foreign key on a row
                // whose parentId is null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `app_findable_services` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `serviceType` TEXT, `parentId` TEXT, `actions` TEXT, FOREIGN KEY(`parentId`) REFERENCES `app_cloud_config`(`clientId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // id is already the primary key, so this unique index repeats a constraint the
                // table has.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_app_findable_services_id` ON `app_findable_services` (`id`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_app_findable_services_parentId` ON `app_findable_services` (`parentId`)");
                // Same shape and cascade rule as app_findable_services, against the same parent
                // column.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `app_registered_services` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `serviceType` TEXT, `parentId` TEXT, `actions` TEXT, FOREIGN KEY(`parentId`) REFERENCES `app_cloud_config`(`clientId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_app_registered_services_id` ON `app_registered_services` (`id`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_app_registered_services_parentId` ON `app_registered_services` (`parentId`)");
                // serviceType is the only key column, so at most one intent row exists per service
                // type.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `app_intent` (`serviceType` TEXT NOT NULL, `appid` INTEGER NOT NULL, `action` TEXT, `extra` TEXT, PRIMARY KEY(`serviceType`))");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_app_intent_serviceType` ON `app_intent` (`serviceType`)");
                // All seven columns form the key, so only rows identical in every column count as
                // duplicates; the unique index repeats that same key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `block_list_config` (`minRomVersion` INTEGER NOT NULL, `maxRomVersion` INTEGER NOT NULL, `minIdmVersion` INTEGER NOT NULL, `maxIdmVersion` INTEGER NOT NULL, `clientId` TEXT NOT NULL, `serviceType` TEXT NOT NULL, `blockInterfaces` TEXT NOT NULL, PRIMARY KEY(`minRomVersion`, `maxRomVersion`, `minIdmVersion`, `maxIdmVersion`, `clientId`, `serviceType`, `blockInterfaces`))");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_block_list_config_minRomVersion_maxRomVersion_minIdmVersion_maxIdmVersion_clientId_serviceType_blockInterfaces` ON `block_list_config` (`minRomVersion`, `maxRomVersion`, `minIdmVersion`, `maxIdmVersion`, `clientId`, `serviceType`, `blockInterfaces`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The single row with fixed id 42 is replaced on each create; its stored hash is
                // what later opens compare against the expected identity hash.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '931db64f093ba829e82e922e8cc1b9dc')");
            }

            @Override // a.p.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used when the open helper rebuilds instead of migrating; every row in these
                // tables is lost.
                _db.execSQL("DROP TABLE IF EXISTS `app_cloud_config`");
                _db.execSQL("DROP TABLE IF EXISTS `app_findable_services`");
                _db.execSQL("DROP TABLE IF EXISTS `app_registered_services`");
                _db.execSQL("DROP TABLE IF EXISTS `app_intent`");
                _db.execSQL("DROP TABLE IF EXISTS `block_list_config`");
                // mCallbacks is null when no callbacks were registered; otherwise each one is told
                // of the destructive migration in list order, after the drops.
                if (IDMAppConfigDataBase_Impl.this.mCallbacks != null) {
                    int _size = IDMAppConfigDataBase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) IDMAppConfigDataBase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override // a.p.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase _db) {
                // Runs after createAllTables on a new database, letting each registered callback
                // seed or inspect the fresh tables.
                if (IDMAppConfigDataBase_Impl.this.mCallbacks != null) {
                    int _size = IDMAppConfigDataBase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) IDMAppConfigDataBase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override // a.p.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the connection in the RoomDatabase base first, so the tracker setup and
                // callbacks below work against it.
                IDMAppConfigDataBase_Impl.this.mDatabase = _db;
                // SQLite leaves foreign keys off for each new connection, so without this the
                // cascade deletes and parent checks declared above would not be enforced.
                _db.execSQL("PRAGMA foreign_keys = ON");
                // Sets up change tracking on this connection for the tables listed in
                // createInvalidationTracker.
                IDMAppConfigDataBase_Impl.this.internalInitInvalidationTracker(_db);
                if (IDMAppConfigDataBase_Impl.this.mCallbacks != null) {
                    int _size = IDMAppConfigDataBase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) IDMAppConfigDataBase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override // a.p.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes any FTS sync triggers before migrations run; none of the five tables
                // here is an FTS table.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override // a.p.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override // a.p.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected schema; each Column takes name, SQL type, not-null flag,
                // position in the primary key (0 when outside it) and a null default, and must
                // match the CREATE statement exactly.
                HashMap<String, TableInfo.Column> _columnsAppCloudConfig = new HashMap<>(13);
                // Positions 1 and 2 follow the order of PRIMARY KEY(clientId, packageName);
                // swapping them there or here fails validation.
                _columnsAppCloudConfig.put("clientId", new TableInfo.Column("clientId", "TEXT", true, 1, null, 1));
                _columnsAppCloudConfig.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 2, null, 1));
                _columnsAppCloudConfig.put("installationCheckup", new TableInfo.Column("installationCheckup", "INTEGER", true, 0, null, 1));
                _columnsAppCloudConfig.put("pkgChangeTime", new TableInfo.Column("pkgChangeTime", "INTEGER", true, 0, null, 1));
                _columnsAppCloudConfig.put("pkgCreateTime", new TableInfo.Column("pkgCreateTime", "INTEGER", true, 0, null, 1));
                _columnsAppCloudConfig.put("signature", new TableInfo.Column("signature", "TEXT", false, 0, null, 1));
                _columnsAppCloudConfig.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, 1));
                _columnsAppCloudConfig.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                _columnsAppCloudConfig.put("appName", new TableInfo.Column("appName", "TEXT", false, 0, null, 1));
                _columnsAppCloudConfig.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                _columnsAppCloudConfig.put("changeTime", new TableInfo.Column("changeTime", "INTEGER", true, 0, null, 1));
                _columnsAppCloudConfig.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, 1));
                _columnsAppCloudConfig.put("online", new TableInfo.Column("online", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysAppCloudConfig = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesAppCloudConfig = new HashSet<>(1);
                _indicesAppCloudConfig.add(new TableInfo.Index("index_app_cloud_config_clientId", true, Arrays.asList("clientId")));
                TableInfo _infoAppCloudConfig = new TableInfo("app_cloud_config", _columnsAppCloudConfig, _foreignKeysAppCloudConfig, _indicesAppCloudConfig);
                // Reads the table as it exists on disk; equals compares columns, foreign keys and
                // indices with the expected description.
                TableInfo _existingAppCloudConfig = TableInfo.read(_db, "app_cloud_config");
                if (!_infoAppCloudConfig.equals(_existingAppCloudConfig)) {
                    // Returns at the first mismatching table with both expected and found shown,
                    // so later tables are not checked and the open helper treats the database as
                    // invalid.
                    return new RoomOpenHelper.ValidationResult(false, "app_cloud_config(com.xiaomi.idm.security.db.entity.IDMAppConfig).\n Expected:\n" + _infoAppCloudConfig + "\n Found:\n" + _existingAppCloudConfig);
                }
                HashMap<String, TableInfo.Column> _columnsAppFindableServices = new HashMap<>(4);
                // Not null is false because the CREATE statement gives id no NOT NULL, even though
                // it is the primary key.
                _columnsAppFindableServices.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                _columnsAppFindableServices.put("serviceType", new TableInfo.Column("serviceType", "TEXT", false, 0, null, 1));
                _columnsAppFindableServices.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0, null, 1));
                _columnsAppFindableServices.put("actions", new TableInfo.Column("actions", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysAppFindableServices = new HashSet<>(1);
                // Arguments are the parent table, the on-delete and on-update actions, then child
                // and parent columns; they must mirror the FOREIGN KEY clause word for word.
                _foreignKeysAppFindableServices.add(new TableInfo.ForeignKey("app_cloud_config", "CASCADE", "NO ACTION", Arrays.asList("parentId"), Arrays.asList("clientId")));
                HashSet<TableInfo.Index> _indicesAppFindableServices = new HashSet<>(2);
                _indicesAppFindableServices.add(new TableInfo.Index("index_app_findable_services_id", true, Arrays.asList("id")));
                _indicesAppFindableServices.add(new TableInfo.Index("index_app_findable_services_parentId", false, Arrays.asList("parentId")));
                TableInfo _infoAppFindableServices = new TableInfo("app_findable_services", _columnsAppFindableServices, _foreignKeysAppFindableServices, _indicesAppFindableServices);
                TableInfo _existingAppFindableServices = TableInfo.read(_db, "app_findable_services");
                if (!_infoAppFindableServices.equals(_existingAppFindableServices)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_findable_services(com.xiaomi.idm.security.db.entity.AppFindableService).\n Expected:\n" + _infoAppFindableServices + "\n Found:\n" + _existingAppFindableServices);
                }
                HashMap<String, TableInfo.Column> _columnsAppRegisteredServices = new HashMap<>(4);
                _columnsAppRegisteredServices.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                _columnsAppRegisteredServices.put("serviceType", new TableInfo.Column("serviceType", "TEXT", false, 0, null, 1));
                _columnsAppRegisteredServices.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0, null, 1));
                _columnsAppRegisteredServices.put("actions", new TableInfo.Column("actions", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysAppRegisteredServices = new HashSet<>(1);
                // Identical to the findable-services key, pointing at the same parent column.
                _foreignKeysAppRegisteredServices.add(new TableInfo.ForeignKey("app_cloud_config", "CASCADE", "NO ACTION", Arrays.asList("parentId"), Arrays.asList("clientId")));
                HashSet<TableInfo.Index> _indicesAppRegisteredServices = new HashSet<>(2);
                _indicesAppRegisteredServices.add(new TableInfo.Index("index_app_registered_services_id", true, Arrays.asList("id")));
                _indicesAppRegisteredServices.add(new TableInfo.Index("index_app_registered_services_parentId", false, Arrays.asList("parentId")));
                TableInfo _infoAppRegisteredServices = new TableInfo("app_registered_services", _columnsAppRegisteredServices, _foreignKeysAppRegisteredServices, _indicesAppRegisteredServices);
                TableInfo _existingAppRegisteredServices = TableInfo.read(_db, "app_registered_services");
                if (!_infoAppRegisteredServices.equals(_existingAppRegisteredServices)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_registered_services(com.xiaomi.idm.security.db.entity.AppRegisteredService).\n Expected:\n" + _infoAppRegisteredServices + "\n Found:\n" + _existingAppRegisteredServices);
                }
                HashMap<String, TableInfo.Column> _columnsAppIntent = new HashMap<>(4);
                // The only primary key column, hence position 1 and not null.
                _columnsAppIntent.put("serviceType", new TableInfo.Column("serviceType", "TEXT", true, 1, null, 1));
                _columnsAppIntent.put("appid", new TableInfo.Column("appid", "INTEGER", true, 0, null, 1));
                _columnsAppIntent.put("action", new TableInfo.Column("action", "TEXT", false, 0, null, 1));
                _columnsAppIntent.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysAppIntent = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesAppIntent = new HashSet<>(1);
                _indicesAppIntent.add(new TableInfo.Index("index_app_intent_serviceType", true, Arrays.asList("serviceType")));
                TableInfo _infoAppIntent = new TableInfo("app_intent", _columnsAppIntent, _foreignKeysAppIntent, _indicesAppIntent);
                TableInfo _existingAppIntent = TableInfo.read(_db, "app_intent");
                if (!_infoAppIntent.equals(_existingAppIntent)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_intent(com.xiaomi.idm.security.db.entity.AppIntent).\n Expected:\n" + _infoAppIntent + "\n Found:\n" + _existingAppIntent);
                }
                HashMap<String, TableInfo.Column> _columnsBlockListConfig = new HashMap<>(7);
                // Positions 1 through 7 follow the order in the PRIMARY KEY clause of
                // block_list_config.
                _columnsBlockListConfig.put("minRomVersion", new TableInfo.Column("minRomVersion", "INTEGER", true, 1, null, 1));
                _columnsBlockListConfig.put("maxRomVersion", new TableInfo.Column("maxRomVersion", "INTEGER", true, 2, null, 1));
                _columnsBlockListConfig.put("minIdmVersion", new TableInfo.Column("minIdmVersion", "INTEGER", true, 3, null, 1));
                _columnsBlockListConfig.put("maxIdmVersion", new TableInfo.Column("maxIdmVersion", "INTEGER", true, 4, null, 1));
                _columnsBlockListConfig.put("clientId", new TableInfo.Column("clientId", "TEXT", true, 5, null, 1));
                _columnsBlockListConfig.put("serviceType", new TableInfo.Column("serviceType", "TEXT", true, 6, null, 1));
                _columnsBlockListConfig.put("blockInterfaces", new TableInfo.Column("blockInterfaces", "TEXT", true, 7, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysBlockListConfig = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesBlockListConfig = new HashSet<>(1);
                // The column list order must match the CREATE INDEX statement, because index
                // comparison includes column order.
                _indicesBlockListConfig.add(new TableInfo.Index("index_block_list_config_minRomVersion_maxRomVersion_minIdmVersion_maxIdmVersion_clientId_serviceType_blockInterfaces", true, Arrays.asList("minRomVersion", "maxRomVersion", "minIdmVersion", "maxIdmVersion", "clientId", "serviceType", "blockInterfaces")));
                TableInfo _infoBlockListConfig = new TableInfo("block_list_config", _columnsBlockListConfig, _foreignKeysBlockListConfig, _indicesBlockListConfig);
                TableInfo _existingBlockListConfig = TableInfo.read(_db, "block_list_config");
                if (!_infoBlockListConfig.equals(_existingBlockListConfig)) {
                    return new RoomOpenHelper.ValidationResult(false, "block_list_config(com.xiaomi.idm.security.db.entity.IDMBlockListConfig).\n Expected:\n" + _infoBlockListConfig + "\n Found:\n" + _existingBlockListConfig);
                }
                // Reached only when all five tables matched their expected descriptions.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "931db64f093ba829e82e922e8cc1b9dc", "e6a779ba5fdc6c4e2d6841970b03ee8f");
        // The helper opens the database file under configuration.name and routes its lifecycle
        // events to the RoomOpenHelper built above.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        // The factory comes from the database builder; the helper it returns calls back into
        // _openCallback when the database is first opened.
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override // com.xiaomi.idm.security.db.IDMAppConfigDataBase
    public AppConfigDataDao getAppConfigDataDao() {
        AppConfigDataDao appConfigDataDao;
        // Fast path without locking once the DAO exists.
        if (this._appConfigDataDao != null) {
            return this._appConfigDataDao;
        }
        // The second null check inside the lock stops two threads that both missed the fast path
        // from each building a DAO.
        synchronized (this) {
            if (this._appConfigDataDao == null) {
                this._appConfigDataDao = new AppConfigDataDao_Impl(this);
            }
            // Read into a local while still holding the lock, so the method returns the instance
            // seen under it.
            appConfigDataDao = this._appConfigDataDao;
        }
        return appConfigDataDao;
    }
}
