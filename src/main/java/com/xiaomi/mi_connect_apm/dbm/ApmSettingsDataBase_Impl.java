/*
 * Concrete Room database that creates, checks and clears the apmsettings table. On open, Room's
 * RoomOpenHelper calls the delegate: createAllTables on a fresh file, onValidateSchema to compare
 * the file against the expected columns, then onOpen to keep the database and start invalidation
 * tracking. The DAO is built once on first request and shared through a volatile field.
 * clearAllTables must run off the main thread, and it empties the table before compacting the
 * file.
 */
package com.xiaomi.mi_connect_apm.dbm;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import apm.settings.ApmSettingDataDaoImpl;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class ApmSettingsDataBase_Impl extends ApmSettingsDataBase {
  private volatile ApmSettingDataDao _apmSettingDataDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate(1) must match version 1 in the @Database annotation. The two hash strings passed at
    // the end are compared with the identity_hash stored in room_master_table, so a changed schema
    // is detected on open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These four columns must stay identical to the TableInfo built in onValidateSchema, or
        // validation fails on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `apmsettings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `attr` TEXT, `value` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room keeps its hash in the single row keyed 42. INSERT OR REPLACE keeps it to one row
        // even if createAllTables runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'df02eff8c13b76ea7407a5fc2c4646e7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `apmsettings`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).getClass();
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first because internalInitInvalidationTracker works on the open
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).getClass();
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // No FTS tables are declared here, so this only clears any such triggers before a
        // migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(4);
        // The arguments are name, type, notNull (false), primary-key position, default value
        // (null) and creation source. id is the only column with position 1; the others use 0,
        // meaning they are not part of the key.
        _columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columns.put("attr", new TableInfo.Column("attr", "TEXT", false, 0, null, 1));
        _columns.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeys = new HashSet(0);
        final HashSet _indices = new HashSet(0);
        final TableInfo _infoApmsettings = new TableInfo("apmsettings", _columns, _foreignKeys, _indices);
        final TableInfo _existingApmsettings = TableInfo.read(_db, "apmsettings");
        // If any column differs, for example a missing value column, the result carries the
        // expected and found layouts and Room refuses to use the file.
        if (!_infoApmsettings.equals(_existingApmsettings)) {
          return new RoomOpenHelper.ValidationResult(false, "apmsettings(com.xiaomi.mi_connect_apm.dbm.ApmSettingData).\n"
                  + " Expected:\n" + _infoApmsettings + "\n"
                  + " Found:\n" + _existingApmsettings);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "df02eff8c13b76ea7407a5fc2c4646e7", "659d702a4969a521a38677a6a603eb15");
    final Context _context = config.context;
    // The SQLite configuration builder needs a context, so a null one stops here with a clear
    // message.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only apmsettings is observed; there are no FTS shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "apmsettings");
  }

  @Override
  public void clearAllTables() {
    // This is a blocking write, so it is refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `apmsettings`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in finally, after the transaction ends. VACUUM is skipped
      // while any transaction is still open, for example a caller's outer one, because SQLite
      // cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ApmSettingDataDao getApmSettingDataDao() {
    // The first check avoids locking once the DAO exists. The second check, inside the lock, stops
    // two threads from each creating one.
    if (_apmSettingDataDao != null) {
      return _apmSettingDataDao;
    } else {
      synchronized(this) {
        if(_apmSettingDataDao == null) {
          _apmSettingDataDao = new ApmSettingDataDaoImpl(this);
        }
        return _apmSettingDataDao;
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared, matching the single schema version.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet =
            new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO is registered with an empty list, meaning it needs no type converters.
    _typeConvertersMap.put(ApmSettingDataDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }
}
