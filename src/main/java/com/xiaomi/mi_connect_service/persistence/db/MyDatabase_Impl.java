/*
 * Implements the abstract database for the Room runtime by supplying the SQLite open helper, the
 * invalidation tracker, the table-clearing routine and the lazily created DAOs. createOpenHelper
 * wraps a RoomOpenHelper delegate at version 7. The delegate creates the tables, runs registered
 * callbacks on creation, drops the tables for destructive fallback, and checks the on-disk schema
 * against the expected column layout before use. The identity hash written into room_master_table
 * on creation is the same first hash passed to the helper, which Room compares on later opens.
 * Both DAO getters share this instance's monitor to build each implementation once.
 */
package com.xiaomi.mi_connect_service.persistence.db;

import android.content.Context;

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

import app.persistence.EndPointDaoImpl;
import app.persistence.P2pConfigDaoImpl;

import com.xiaomi.mi_connect_service.persistence.db.dao.EndPointDao;
import com.xiaomi.mi_connect_service.persistence.db.dao.P2PConfigDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MyDatabase_Impl extends MyDatabase {
    private volatile EndPointDao _endPointDao;

    private volatile P2PConfigDao _p2PConfigDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 7 here matches the @Database version; RoomOpenHelper compares it with the file's
        // stored version to choose between create, migrate and plain open.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(7) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Full version-7 layout in one statement, including the columns the step
                // migrations add to older files; idHash is the primary key, so two rows with the
                // same idHash cannot coexist.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `endPoints` (`id` INTEGER NOT NULL, `name` TEXT, `idHash` BLOB NOT NULL, `idHashLong` BLOB, `isTrusted` INTEGER NOT NULL, `wifiAddr` TEXT, `btAddr` TEXT, `versionMajor` INTEGER NOT NULL, `versionMinor` INTEGER NOT NULL, `deviceType` INTEGER NOT NULL, `securityMode` INTEGER NOT NULL, `ltk` BLOB, `time` INTEGER NOT NULL, `comType` INTEGER NOT NULL, `extraInfo` TEXT, `ssid` TEXT, `pwd` TEXT, `serviceSecurityType` INTEGER NOT NULL, `physicalBtAddr` TEXT, `ltkValidityPeriod` TEXT, `localUidHash` BLOB, PRIMARY KEY(`idHash`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `p2pConfig` (`TVgo` TEXT NOT NULL, `ssid` TEXT, `pwd` TEXT, `validDuration` INTEGER NOT NULL, PRIMARY KEY(`TVgo`))");
                // Room's bookkeeping table; INSERT OR REPLACE keeps the single keyed row rather
                // than adding a duplicate if creation runs again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a69e8f9272e9c4a82e1b4ebf05950a06')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used for destructive fallback; only the two entity tables are dropped, after
                // which Room runs createAllTables again.
                _db.execSQL("DROP TABLE IF EXISTS `endPoints`");
                _db.execSQL("DROP TABLE IF EXISTS `p2pConfig`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).getClass();
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Runs each callback registered on the builder, including the one MyDatabase adds
                // to set its created flag; this path runs only when the file is created fresh, not
                // on ordinary opens.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the open connection for the base class and sets up change tracking before
                // queries run against it.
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
                // Clears full-text-search sync triggers before any migration step runs, so a
                // migration does not collide with leftover triggers.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Runs after create or migrate; a false result makes Room fail the open and report the
            // expected and found layouts, so any change to an entity or a migration must keep this
            // description in step.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsEndPoints = new HashMap<String, TableInfo.Column>(21);
                // Column arguments are name, declared affinity, not-null, primary-key position (0
                // when the column is not in the key) and default value; idHash is the only key
                // column, at position 1.
                _columnsEndPoints.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
                _columnsEndPoints.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsEndPoints.put("idHash", new TableInfo.Column("idHash", "BLOB", true, 1, null, 1));
                _columnsEndPoints.put("idHashLong", new TableInfo.Column("idHashLong", "BLOB", false, 0, null, 1));
                _columnsEndPoints.put("isTrusted", new TableInfo.Column("isTrusted", "INTEGER", true, 0, null, 1));
                _columnsEndPoints.put("wifiAddr", new TableInfo.Column("wifiAddr", "TEXT", false, 0, null, 1));
                _columnsEndPoints.put("btAddr", new TableInfo.Column("btAddr", "TEXT", false, 0, null, 1));
                _columnsEndPoints.put("versionMajor", new TableInfo.Column("versionMajor", "INTEGER", true, 0, null, 1));
                _columnsEndPoints.put("versionMinor", new TableInfo.Column("versionMinor", "INTEGER", true, 0, null, 1));
                _columnsEndPoints.put("deviceType", new TableInfo.Column("deviceType", "INTEGER", true, 0, null, 1));
                _columnsEndPoints.put("securityMode", new TableInfo.Column("securityMode", "INTEGER", true, 0, null, 1));
                _columnsEndPoints.put("ltk", new TableInfo.Column("ltk", "BLOB", false, 0, null, 1));
                _columnsEndPoints.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
                _columnsEndPoints.put("comType", new TableInfo.Column("comType", "INTEGER", true, 0, null, 1));
                _columnsEndPoints.put("extraInfo", new TableInfo.Column("extraInfo", "TEXT", false, 0, null, 1));
                _columnsEndPoints.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0, null, 1));
                _columnsEndPoints.put("pwd", new TableInfo.Column("pwd", "TEXT", false, 0, null, 1));
                _columnsEndPoints.put("serviceSecurityType", new TableInfo.Column("serviceSecurityType", "INTEGER", true, 0, null, 1));
                _columnsEndPoints.put("physicalBtAddr", new TableInfo.Column("physicalBtAddr", "TEXT", false, 0, null, 1));
                _columnsEndPoints.put("ltkValidityPeriod", new TableInfo.Column("ltkValidityPeriod", "TEXT", false, 0, null, 1));
                _columnsEndPoints.put("localUidHash", new TableInfo.Column("localUidHash", "BLOB", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEndPoints = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEndPoints = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEndPoints = new TableInfo("endPoints", _columnsEndPoints, _foreignKeysEndPoints, _indicesEndPoints);
                // TableInfo.read inspects the live table's metadata, and equals compares the two
                // descriptions, so a migration that leaves a column with the wrong nullability or
                // affinity fails here.
                final TableInfo _existingEndPoints = TableInfo.read(_db, "endPoints");
                if (!_infoEndPoints.equals(_existingEndPoints)) {
                    return new RoomOpenHelper.ValidationResult(false, "endPoints(com.xiaomi.mi_connect_service.persistence.db.entity.EndPointEntity).\n"
                            + " Expected:\n" + _infoEndPoints + "\n"
                            + " Found:\n" + _existingEndPoints);
                }
                final HashMap<String, TableInfo.Column> _columnsP2pConfig = new HashMap<String, TableInfo.Column>(4);
                // TVgo is the sole primary key, so p2pConfig holds at most one row per TVgo value.
                _columnsP2pConfig.put("TVgo", new TableInfo.Column("TVgo", "TEXT", true, 1, null, 1));
                _columnsP2pConfig.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0, null, 1));
                _columnsP2pConfig.put("pwd", new TableInfo.Column("pwd", "TEXT", false, 0, null, 1));
                _columnsP2pConfig.put("validDuration", new TableInfo.Column("validDuration", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysP2pConfig = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesP2pConfig = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoP2pConfig = new TableInfo("p2pConfig", _columnsP2pConfig, _foreignKeysP2pConfig, _indicesP2pConfig);
                final TableInfo _existingP2pConfig = TableInfo.read(_db, "p2pConfig");
                if (!_infoP2pConfig.equals(_existingP2pConfig)) {
                    return new RoomOpenHelper.ValidationResult(false, "p2pConfig(com.xiaomi.mi_connect_service.persistence.db.entity.P2pConfigEntity).\n"
                            + " Expected:\n" + _infoP2pConfig + "\n"
                            + " Found:\n" + _existingP2pConfig);
                }
                // Both tables match, so the open proceeds.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "a69e8f9272e9c4a82e1b4ebf05950a06", "eda9228e385792591f6f5ba0c6a02ab2");
        // The configuration's context is required to build the SQLite configuration; without it,
        // creation stops with IllegalArgumentException before any file is touched.
        final Context _context = config.context;
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(config.name).callback(_openCallback).build();
        // The factory taken from the builder produces the actual helper; the database file itself
        // is opened later, on first readable or writable access.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so the tracker observes only the two entity
        // tables named below, and writes to them notify their observers.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "endPoints","p2pConfig");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, since the deletes, checkpoint and VACUUM block on
        // disk work.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so either both tables are emptied or neither is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `endPoints`");
            _db.execSQL("DELETE FROM `p2pConfig`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in the finally block, so it happens even if a delete fails. The WAL checkpoint
            // pushes committed pages into the main file, and VACUUM then shrinks it. SQLite
            // rejects VACUUM inside a transaction, so it is skipped when the caller holds an outer
            // one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public EndPointDao endPointDao() {
        // Double-checked lazy creation: the volatile field gives a lock-free fast path, and the
        // re-check under this instance's lock keeps a single EndPointDaoImpl even when two threads
        // race.
        if (_endPointDao != null) {
            return _endPointDao;
        } else {
            synchronized(this) {
                if(_endPointDao == null) {
                    _endPointDao = new EndPointDaoImpl(this);
                }
                return _endPointDao;
            }
        }
    }

    @Override
    public P2PConfigDao p2pConfigDao() {
        // Same pattern and same lock as endPointDao, so building one DAO briefly blocks building
        // the other.
        if (_p2PConfigDao != null) {
            return _p2PConfigDao;
        } else {
            synchronized(this) {
                if(_p2PConfigDao == null) {
                    _p2PConfigDao = new P2pConfigDaoImpl(this);
                }
                return _p2PConfigDao;
            }
        }
    }

    @Override
    public List<Migration> getAutoMigrations(
            @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No auto-migrations exist; schema changes rely only on the manual migrations registered
        // in MyDatabase.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs(
            ) {
        // Empty because no auto-migration needs a spec class.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Each DAO is listed with no required type converters, so Room has nothing to check or
        // supply for either of them.
        _typeConvertersMap.put(EndPointDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(P2PConfigDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }
}
