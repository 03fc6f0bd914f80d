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

import v0.e_2;

import x0.d_2;

public final class VerifiedDeviceDataBase_Impl extends VerifiedDeviceDataBase {
  private volatile VerifiedDeviceDataDao _verifiedDeviceDataDao;

  @Override
  public d_2 createOpenHelper(DatabaseConfiguration config) {
    // Schema version 1 here must equal the @Database version.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(x0.b_2 _db) {
        // The columns and nullability must stay in step with the checks in onValidateSchema.
        // verifiedStatus is the only NOT NULL column.
        _db.p("CREATE TABLE IF NOT EXISTS `verifiedDevices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `miAccountHash` BLOB, `idHashLong` BLOB, `endPointIdHash` BLOB, `verifiedStatus` INTEGER NOT NULL)");
        _db.p("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed to RoomOpenHelper below. Room compares them
        // when it opens the database.
        _db.p("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'da43951866529ddaffed7f054a683186')");
      }

      @Override
      public void dropAllTables(x0.b_2 _db) {
        _db.p("DROP TABLE IF EXISTS `verifiedDevices`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).getClass();
          }
        }
      }

      @Override
      public void onCreate(x0.b_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).a();
          }
        }
      }

      @Override
      public void onOpen(x0.b_2 _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).getClass();
          }
        }
      }

      @Override
      public void onPreMigrate(x0.b_2 _db) {
        v0.c_2.a(_db);
      }

      @Override
      public void onPostMigrate(x0.b_2 _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(x0.b_2 _db) {
        // These five columns are compared against the live table. Any difference fails opening and
        // reports both layouts.
        final HashMap<String, e_2.a_2> _columnsVerifiedDevices = new HashMap<String, e_2.a_2>(5);
        _columnsVerifiedDevices.put("id", new e_2.a_2(1, 1, "id", "INTEGER", null, false));
        _columnsVerifiedDevices.put("miAccountHash", new e_2.a_2(0, 1, "miAccountHash", "BLOB", null, false));
        _columnsVerifiedDevices.put("idHashLong", new e_2.a_2(0, 1, "idHashLong", "BLOB", null, false));
        _columnsVerifiedDevices.put("endPointIdHash", new e_2.a_2(0, 1, "endPointIdHash", "BLOB", null, false));
        _columnsVerifiedDevices.put("verifiedStatus", new e_2.a_2(0, 1, "verifiedStatus", "INTEGER", null, true));
        final HashSet _foreignKeysVerifiedDevices = new HashSet(0);
        final HashSet _indicesVerifiedDevices = new HashSet(0);
        final e_2 _infoVerifiedDevices = new e_2("verifiedDevices", _columnsVerifiedDevices, _foreignKeysVerifiedDevices, _indicesVerifiedDevices);
        final e_2 _existingVerifiedDevices = e_2.a(_db, "verifiedDevices");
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
    final d_2.b_2 _sqliteConfig = new d_2.b_2(_context, config.name, _openCallback);
    return ((y0.c_2) config.sqliteOpenHelperFactory).a(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Only verifiedDevices is observed; there are no shadow tables or views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "verifiedDevices");
  }

  @Override
  public void clearAllTables() {
    // This must not run on the main thread. The delete runs in a transaction and the checkpoint
    // runs even if it fails.
    super.assertNotMainThread();
    final x0.b_2 _db = super.getOpenHelper().V();
    try {
      super.beginTransaction();
      _db.p("DELETE FROM `verifiedDevices`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.X("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.r0()) {
        _db.p("VACUUM");
      }
    }
  }

  @Override
  public List<u0.b_2> getAutoMigrations(
      @NonNull final Map<Class<? extends u0.a_2>, u0.a_2> autoMigrationSpecs) {
    // There are no automatic migrations.
    return Arrays.asList(new u0.b_2[0]);
  }

  @Override
  public Set<Class<? extends u0.a_2>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends u0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends u0.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // No type converters are needed, because byte[] columns map directly to BLOB.
    _typeConvertersMap.put(VerifiedDeviceDataDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public VerifiedDeviceDataDao getVerifiedDeviceDataDao() {
    // The DAO is created lazily once. The volatile field makes double-checked locking work.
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
