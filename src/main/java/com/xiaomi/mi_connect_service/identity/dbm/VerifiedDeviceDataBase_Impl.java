/*
 * Implements VerifiedDeviceDataBase for Room, supplying the open helper that creates, validates
 * and opens the single verifiedDevices table, the invalidation tracker for that table, a bulk
 * clear, and the lazily built DAO. Room calls createOpenHelper and createInvalidationTracker while
 * building the database. The delegate callbacks then run as SQLite opens the file, and
 * onValidateSchema checks the table on disk against the expected columns. getVerifiedDeviceDataDao
 * returns one VerifiedDeviceDataDaoImpl bound to this database.
 */
package com.xiaomi.mi_connect_service.identity.dbm;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import device.VerifiedDeviceDataDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class VerifiedDeviceDataBase_Impl extends VerifiedDeviceDataBase {
  private volatile VerifiedDeviceDataDao _verifiedDeviceDataDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 1 here matches the version in the @Database annotation.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id auto-increments as the primary key, the three hash columns are nullable BLOBs, and
        // verifiedStatus is a required INTEGER; onValidateSchema must describe exactly these
        // columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `verifiedDevices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `miAccountHash` BLOB, `idHashLong` BLOB, `endPointIdHash` BLOB, `verifiedStatus` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash so later opens can tell whether the file was created
        // with this schema; it must equal the first hash passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'da43951866529ddaffed7f054a683186')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `verifiedDevices`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).getClass();
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Runs on every open, recording the open database and starting invalidation tracking on
        // it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).getClass();
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsVerifiedDevices = new HashMap<String, TableInfo.Column>(5);
        // Column arguments are name, type, notNull, primary-key position, default value and
        // created-from, so id is primary-key column 1 and may be null, while verifiedStatus is the
        // only not-null column.
        _columnsVerifiedDevices.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsVerifiedDevices.put("miAccountHash", new TableInfo.Column("miAccountHash", "BLOB", false, 0, null, 1));
        _columnsVerifiedDevices.put("idHashLong", new TableInfo.Column("idHashLong", "BLOB", false, 0, null, 1));
        _columnsVerifiedDevices.put("endPointIdHash", new TableInfo.Column("endPointIdHash", "BLOB", false, 0, null, 1));
        _columnsVerifiedDevices.put("verifiedStatus", new TableInfo.Column("verifiedStatus", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysVerifiedDevices = new HashSet(0);
        final HashSet _indicesVerifiedDevices = new HashSet(0);
        final TableInfo _infoVerifiedDevices = new TableInfo("verifiedDevices", _columnsVerifiedDevices, _foreignKeysVerifiedDevices, _indicesVerifiedDevices);
        final TableInfo _existingVerifiedDevices = TableInfo.read(_db, "verifiedDevices");
        // Any difference in columns, foreign keys or indices fails validation with a message
        // showing the expected and the found table, which stops the database from opening.
        if (! _infoVerifiedDevices.equals(_existingVerifiedDevices)) {
          return new RoomOpenHelper.ValidationResult(false, "verifiedDevices(com.xiaomi.mi_connect_service.identity.dbm.VerifiedDeviceData).\n"
                  + " Expected:\n" + _infoVerifiedDevices + "\n"
                  + " Found:\n" + _existingVerifiedDevices);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "da43951866529ddaffed7f054a683186", "70b045b25ac102b46b1aba0778c9c20c");
    final Context _context = config.context;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The helper takes the database file name from the configuration and uses this delegate as its
    // open callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only verifiedDevices is tracked; there are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "verifiedDevices");
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread. The delete is wrapped in a transaction, and afterwards a full
    // WAL checkpoint and VACUUM shrink the file; VACUUM is skipped while an outer transaction is
    // still open, since SQLite does not allow it inside one.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `verifiedDevices`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, in line with the single schema version.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO is registered with an empty list, meaning it needs no type converters.
    _typeConvertersMap.put(VerifiedDeviceDataDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public VerifiedDeviceDataDao getVerifiedDeviceDataDao() {
    // Fast path without locking; the volatile field plus the second check under the lock keep it
    // to one DAO instance even when threads race.
    if (_verifiedDeviceDataDao != null) {
      return _verifiedDeviceDataDao;
    } else {
      synchronized(this) {
        if(_verifiedDeviceDataDao == null) {
          _verifiedDeviceDataDao = new VerifiedDeviceDataDaoImpl(this);
        }
        return _verifiedDeviceDataDao;
      }
    }
  }
}
