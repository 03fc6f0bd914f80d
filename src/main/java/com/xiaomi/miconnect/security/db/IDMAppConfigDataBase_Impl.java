/*
 * Implements a Room database over five configuration tables. It builds the SQLite open helper,
 * creates and validates the schema at version 2, reports table changes to observers and hands out
 * one shared data-access object. On a new file, createAllTables builds the tables and indexes and
 * stores an identity hash. On later opens, Room checks that hash, and onValidateSchema compares
 * the on-disk layout with the expected one. Each open switches foreign keys on, so deleting an
 * app_cloud_config row also deletes its rows in both service tables. clearAllTables empties every
 * table in one transaction, then checkpoints and vacuums the file.
 */
package com.xiaomi.miconnect.security.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends the abstract database type and supplies the schema, the invalidation tracker and the DAO
 * that Room needs at runtime.
 */
public final class IDMAppConfigDataBase_Impl extends IDMAppConfigDataBase {
  /**
   * Volatile so that the double-checked locking in getAppConfigDataDao publishes a fully built DAO
   * to other threads.
   */
  private volatile AppConfigDataDao _appConfigDataDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(2) sets schema version 2. RoomOpenHelper calls createAllTables and onCreate for a
    // new file, migration hooks for an older version, schema validation, and then onOpen on every
    // open.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The primary key is the pair (clientId, packageName), so the same clientId could appear
        // with two package names if only this key applied.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_cloud_config` (`clientId` TEXT NOT NULL, `packageName` TEXT NOT NULL, `installationCheckup` INTEGER NOT NULL, `pkgChangeTime` INTEGER NOT NULL, `pkgCreateTime` INTEGER NOT NULL, `signature` TEXT, `platform` TEXT, `description` TEXT, `appName` TEXT, `createTime` INTEGER NOT NULL, `changeTime` INTEGER NOT NULL, `comment` TEXT, `online` INTEGER NOT NULL, PRIMARY KEY(`clientId`, `packageName`))");
        // This unique index forbids a repeated clientId on its own, beyond what the composite key
        // forbids. The service tables point at clientId alone, and SQLite requires a foreign-key
        // parent column to be unique.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_app_cloud_config_clientId` ON `app_cloud_config` (`clientId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_findable_services` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `serviceType` TEXT, `parentId` TEXT, `actions` TEXT, FOREIGN KEY(`parentId`) REFERENCES `app_cloud_config`(`clientId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_app_findable_services_id` ON `app_findable_services` (`id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_app_findable_services_parentId` ON `app_findable_services` (`parentId`)");
        // Same layout and cascade rule as app_findable_services, but stored in a separate table
        // with its own indexes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_registered_services` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `serviceType` TEXT, `parentId` TEXT, `actions` TEXT, FOREIGN KEY(`parentId`) REFERENCES `app_cloud_config`(`clientId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_app_registered_services_id` ON `app_registered_services` (`id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_app_registered_services_parentId` ON `app_registered_services` (`parentId`)");
        // serviceType is the whole primary key, so each service type has at most one intent row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_intent` (`serviceType` TEXT NOT NULL, `appid` INTEGER NOT NULL, `action` TEXT, `extra` TEXT, PRIMARY KEY(`serviceType`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_app_intent_serviceType` ON `app_intent` (`serviceType`)");
        // All seven columns form the key, so two rows conflict only when every field matches. For
        // example, rows that differ only in blockInterfaces can both be stored.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `block_list_config` (`minRomVersion` INTEGER NOT NULL, `maxRomVersion` INTEGER NOT NULL, `minIdmVersion` INTEGER NOT NULL, `maxIdmVersion` INTEGER NOT NULL, `clientId` TEXT NOT NULL, `serviceType` TEXT NOT NULL, `blockInterfaces` TEXT NOT NULL, PRIMARY KEY(`minRomVersion`, `maxRomVersion`, `minIdmVersion`, `maxIdmVersion`, `clientId`, `serviceType`, `blockInterfaces`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_block_list_config_minRomVersion_maxRomVersion_minIdmVersion_maxIdmVersion_clientId_serviceType_blockInterfaces` ON `block_list_config` (`minRomVersion`, `maxRomVersion`, `minIdmVersion`, `maxIdmVersion`, `clientId`, `serviceType`, `blockInterfaces`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps one row for this id, so running it again overwrites the stored
        // hash instead of adding a row. The value must equal the first string passed after the
        // delegate, or the identity check fails on the next open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '931db64f093ba829e82e922e8cc1b9dc')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the five entity tables and leaves room_master_table in place. createAllTables
        // rewrites that table's row afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `app_cloud_config`");
        _db.execSQL("DROP TABLE IF EXISTS `app_findable_services`");
        _db.execSQL("DROP TABLE IF EXISTS `app_registered_services`");
        _db.execSQL("DROP TABLE IF EXISTS `app_intent`");
        _db.execSQL("DROP TABLE IF EXISTS `block_list_config`");
        // Callbacks are notified after the drop, so any data they held is already gone when
        // onDestructiveMigration runs.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs after the tables exist, so user callbacks can seed rows on first creation.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open connection for the base class before any callback can run a query through
        // it.
        mDatabase = _db;
        // SQLite foreign-key enforcement is a per-connection setting and is off by default, so it
        // is set on every open. Without it, the cascade deletes into the service tables would not
        // happen.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Creates the tracking state the invalidation tracker relies on, before user onOpen
        // callbacks can write to the tables.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration so that sync triggers on full-text tables cannot fire during a
        // schema change. No such tables are declared here.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table is checked the same way: build the expected TableInfo, read the live one with
        // TableInfo.read, and return a failure describing the first table that differs.
        final HashMap<String, TableInfo.Column> _columnsAppCloudConfig = new HashMap<String, TableInfo.Column>(13);
        // The Column arguments are name, type, notNull, 1-based position in the primary key (0
        // means not part of it), default value and origin. clientId is at position 1 and
        // packageName at position 2, matching PRIMARY KEY(clientId, packageName).
        _columnsAppCloudConfig.put("clientId", new TableInfo.Column("clientId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppCloudConfig.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppCloudConfig.put("installationCheckup", new TableInfo.Column("installationCheckup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppCloudConfig.put("pkgChangeTime", new TableInfo.Column("pkgChangeTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppCloudConfig.put("pkgCreateTime", new TableInfo.Column("pkgCreateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppCloudConfig.put("signature", new TableInfo.Column("signature", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppCloudConfig.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppCloudConfig.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppCloudConfig.put("appName", new TableInfo.Column("appName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppCloudConfig.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppCloudConfig.put("changeTime", new TableInfo.Column("changeTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppCloudConfig.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppCloudConfig.put("online", new TableInfo.Column("online", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected set is empty, so any foreign key found on this table in the file makes
        // validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppCloudConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppCloudConfig = new HashSet<TableInfo.Index>(1);
        // The expected index must match the DDL exactly in name, uniqueness, columns and sort
        // order, or equals returns false.
        _indicesAppCloudConfig.add(new TableInfo.Index("index_app_cloud_config_clientId", true, Arrays.asList("clientId"), Arrays.asList("ASC")));
        final TableInfo _infoAppCloudConfig = new TableInfo("app_cloud_config", _columnsAppCloudConfig, _foreignKeysAppCloudConfig, _indicesAppCloudConfig);
        final TableInfo _existingAppCloudConfig = TableInfo.read(_db, "app_cloud_config");
        // Returns at the first mismatch, so the message names only that table even if later tables
        // also differ.
        if (!_infoAppCloudConfig.equals(_existingAppCloudConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "app_cloud_config(com.xiaomi.miconnect.security.db.entity.IDMAppConfig).\n"
                  + " Expected:\n" + _infoAppCloudConfig + "\n"
                  + " Found:\n" + _existingAppCloudConfig);
        }
        final HashMap<String, TableInfo.Column> _columnsAppFindableServices = new HashMap<String, TableInfo.Column>(4);
        // notNull is false here because the DDL declares the INTEGER PRIMARY KEY AUTOINCREMENT
        // column without NOT NULL. Setting it to true would make every file fail validation.
        _columnsAppFindableServices.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppFindableServices.put("serviceType", new TableInfo.Column("serviceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppFindableServices.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppFindableServices.put("actions", new TableInfo.Column("actions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppFindableServices = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are referenced table, on-delete action, on-update action, child columns
        // and parent columns. They mirror the CASCADE and NO ACTION clauses in the CREATE
        // statement.
        _foreignKeysAppFindableServices.add(new TableInfo.ForeignKey("app_cloud_config", "CASCADE", "NO ACTION", Arrays.asList("parentId"), Arrays.asList("clientId")));
        final HashSet<TableInfo.Index> _indicesAppFindableServices = new HashSet<TableInfo.Index>(2);
        _indicesAppFindableServices.add(new TableInfo.Index("index_app_findable_services_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
        _indicesAppFindableServices.add(new TableInfo.Index("index_app_findable_services_parentId", false, Arrays.asList("parentId"), Arrays.asList("ASC")));
        final TableInfo _infoAppFindableServices = new TableInfo("app_findable_services", _columnsAppFindableServices, _foreignKeysAppFindableServices, _indicesAppFindableServices);
        final TableInfo _existingAppFindableServices = TableInfo.read(_db, "app_findable_services");
        if (!_infoAppFindableServices.equals(_existingAppFindableServices)) {
          return new RoomOpenHelper.ValidationResult(false, "app_findable_services(com.xiaomi.miconnect.security.db.entity.AppFindableService).\n"
                  + " Expected:\n" + _infoAppFindableServices + "\n"
                  + " Found:\n" + _existingAppFindableServices);
        }
        final HashMap<String, TableInfo.Column> _columnsAppRegisteredServices = new HashMap<String, TableInfo.Column>(4);
        _columnsAppRegisteredServices.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppRegisteredServices.put("serviceType", new TableInfo.Column("serviceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppRegisteredServices.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppRegisteredServices.put("actions", new TableInfo.Column("actions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppRegisteredServices = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysAppRegisteredServices.add(new TableInfo.ForeignKey("app_cloud_config", "CASCADE", "NO ACTION", Arrays.asList("parentId"), Arrays.asList("clientId")));
        final HashSet<TableInfo.Index> _indicesAppRegisteredServices = new HashSet<TableInfo.Index>(2);
        _indicesAppRegisteredServices.add(new TableInfo.Index("index_app_registered_services_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
        _indicesAppRegisteredServices.add(new TableInfo.Index("index_app_registered_services_parentId", false, Arrays.asList("parentId"), Arrays.asList("ASC")));
        final TableInfo _infoAppRegisteredServices = new TableInfo("app_registered_services", _columnsAppRegisteredServices, _foreignKeysAppRegisteredServices, _indicesAppRegisteredServices);
        final TableInfo _existingAppRegisteredServices = TableInfo.read(_db, "app_registered_services");
        if (!_infoAppRegisteredServices.equals(_existingAppRegisteredServices)) {
          return new RoomOpenHelper.ValidationResult(false, "app_registered_services(com.xiaomi.miconnect.security.db.entity.AppRegisteredService).\n"
                  + " Expected:\n" + _infoAppRegisteredServices + "\n"
                  + " Found:\n" + _existingAppRegisteredServices);
        }
        final HashMap<String, TableInfo.Column> _columnsAppIntent = new HashMap<String, TableInfo.Column>(4);
        // The single key column is at position 1, and appid is required but not part of the key.
        _columnsAppIntent.put("serviceType", new TableInfo.Column("serviceType", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppIntent.put("appid", new TableInfo.Column("appid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppIntent.put("action", new TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppIntent.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppIntent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppIntent = new HashSet<TableInfo.Index>(1);
        _indicesAppIntent.add(new TableInfo.Index("index_app_intent_serviceType", true, Arrays.asList("serviceType"), Arrays.asList("ASC")));
        final TableInfo _infoAppIntent = new TableInfo("app_intent", _columnsAppIntent, _foreignKeysAppIntent, _indicesAppIntent);
        final TableInfo _existingAppIntent = TableInfo.read(_db, "app_intent");
        if (!_infoAppIntent.equals(_existingAppIntent)) {
          return new RoomOpenHelper.ValidationResult(false, "app_intent(com.xiaomi.miconnect.security.db.entity.AppIntent).\n"
                  + " Expected:\n" + _infoAppIntent + "\n"
                  + " Found:\n" + _existingAppIntent);
        }
        final HashMap<String, TableInfo.Column> _columnsBlockListConfig = new HashMap<String, TableInfo.Column>(7);
        // Positions 1 to 7 give the order of the composite key, which must follow the column order
        // in the PRIMARY KEY clause.
        _columnsBlockListConfig.put("minRomVersion", new TableInfo.Column("minRomVersion", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockListConfig.put("maxRomVersion", new TableInfo.Column("maxRomVersion", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockListConfig.put("minIdmVersion", new TableInfo.Column("minIdmVersion", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockListConfig.put("maxIdmVersion", new TableInfo.Column("maxIdmVersion", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockListConfig.put("clientId", new TableInfo.Column("clientId", "TEXT", true, 5, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockListConfig.put("serviceType", new TableInfo.Column("serviceType", "TEXT", true, 6, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockListConfig.put("blockInterfaces", new TableInfo.Column("blockInterfaces", "TEXT", true, 7, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlockListConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlockListConfig = new HashSet<TableInfo.Index>(1);
        _indicesBlockListConfig.add(new TableInfo.Index("index_block_list_config_minRomVersion_maxRomVersion_minIdmVersion_maxIdmVersion_clientId_serviceType_blockInterfaces", true, Arrays.asList("minRomVersion", "maxRomVersion", "minIdmVersion", "maxIdmVersion", "clientId", "serviceType", "blockInterfaces"), Arrays.asList("ASC", "ASC", "ASC", "ASC", "ASC", "ASC", "ASC")));
        final TableInfo _infoBlockListConfig = new TableInfo("block_list_config", _columnsBlockListConfig, _foreignKeysBlockListConfig, _indicesBlockListConfig);
        final TableInfo _existingBlockListConfig = TableInfo.read(_db, "block_list_config");
        if (!_infoBlockListConfig.equals(_existingBlockListConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "block_list_config(com.xiaomi.miconnect.security.db.entity.IDMBlockListConfig).\n"
                  + " Expected:\n" + _infoBlockListConfig + "\n"
                  + " Found:\n" + _existingBlockListConfig);
        }
        // Reached only when all five tables match. The message is null because there is nothing to
        // report.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "931db64f093ba829e82e922e8cc1b9dc", "6d89a950ed529c310439d0d376d41943");
    // Uses the configured file name, with the RoomOpenHelper as the callback, so create, upgrade
    // and open events go to the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
    // The factory from the configuration decides which SQLite helper implementation backs the
    // database.
    final SupportSQLiteOpenHelper _db = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _db;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no full-text shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers can be notified of changes to these five tables only, and room_master_table is not
    // tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_cloud_config","app_findable_services","app_registered_services","app_intent","block_list_config");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread, because the deletes, checkpoint and VACUUM below block
    // on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Postpones foreign-key checks until commit, so the delete order within the transaction
      // cannot break a constraint partway through.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // With foreign keys on, deleting the config rows first also cascades into both service
      // tables, so their own DELETE statements then remove whatever rows remain.
      _db.execSQL("DELETE FROM `app_cloud_config`");
      _db.execSQL("DELETE FROM `app_findable_services`");
      _db.execSQL("DELETE FROM `app_registered_services`");
      _db.execSQL("DELETE FROM `app_intent`");
      _db.execSQL("DELETE FROM `block_list_config`");
      super.setTransactionSuccessful();
    } finally {
      // Commits only if setTransactionSuccessful was reached. Otherwise it rolls back, and the
      // checkpoint and vacuum still run.
      super.endTransaction();
      // A full checkpoint copies the write-ahead log into the main file. The cursor is closed at
      // once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AppConfigDataDao getAppConfigDataDao() {
    // The fast path reads the volatile field without locking once the DAO exists.
    if (_appConfigDataDao != null) {
      return _appConfigDataDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so that two threads racing past the first check still
        // create only one DAO.
        if(_appConfigDataDao == null) {
          _appConfigDataDao = new AppConfigDataDao_Impl(this);
        }
        return _appConfigDataDao;
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps the DAO class to the converter classes its implementation reports. Room uses this map
    // to check that those converters were supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AppConfigDataDao.class, AppConfigDataDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Returns an empty set because no auto-migration spec classes are required.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns an empty list and ignores the given specs, because no automatic migrations are
    // defined for this schema.
    return Arrays.asList();
  }
}
