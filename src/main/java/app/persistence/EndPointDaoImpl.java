/*
 * Room data-access object for the endPoints table: writes run through three helper statements
 * built once in the constructor, and three queries copy rows into EndPointEntity objects. Each
 * write asserts it is not inside a suspending transaction and begins a transaction. It marks the
 * transaction successful only after the statement finishes and ends it in finally, so a throwing
 * statement rolls the change back. Each read binds its arguments, resolves all 21 column indexes,
 * copies rows into new entities, then closes the cursor and releases the query in finally. Column
 * and field names differ; for example, idHashLong feeds publicKey.
 */
package app.persistence;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.xiaomi.mi_connect_service.persistence.db.dao.EndPointDao;

import app.endpoint2.EndPointEntity;

import java.util.ArrayList;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class EndPointDaoImpl implements EndPointDao {

    /**
     * Shared by every operation here and by the three helpers, which compile their SQL against it.
     */
    public final RoomDatabase database;
    /**
     * Built once and reused; each insert call binds entity fields into its compiled INSERT OR
     * REPLACE statement.
     */
    public final EndPointInsertAdapter insertAdapter;
    /**
     * Deletes rows by idHash, taken from the entity's keyHash field.
     */
    public final EndPointDeleteAdapter deleteAdapter;
    /**
     * Holds the one compiled key-reset UPDATE, which refreshEndpointLTK acquires and releases
     * around each use.
     */
    public final EndPointUpdateAdapter updateAdapter;

    /**
     * Builds the three helpers up front on the same database, so later calls reuse them instead of
     * creating statements on every call.
     */
    public EndPointDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EndPointInsertAdapter(database);
        this.deleteAdapter = new EndPointDeleteAdapter(database);
        this.updateAdapter = new EndPointUpdateAdapter(database);
    }

    /**
     * A row that conflicts with an existing one on a key or unique constraint replaces it instead
     * of failing, as INSERT OR REPLACE specifies.
     */
    @Override
    public void insert(EndPointEntity endPointEntity) {
        // Throws before any work starts when Room detects a conflicting suspending transaction for
        // the calling context; every method here makes this check first.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(endPointEntity);
            // Reached only if the insert did not throw; without this call, endTransaction rolls
            // the insert back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Writes the whole list in one transaction, so a failure on any entity discards the earlier
     * ones too. An empty list commits without changing anything.
     */
    @Override
    public void insertAll(List<EndPointEntity> entities) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The adapter walks the list with one reused statement, binding and executing once per
            // entity.
            this.insertAdapter.insert(entities);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes every row whose idHash equals the entity's keyHash, whatever its localUidHash. A
     * null keyHash binds NULL, and since NULL = NULL is not true in SQL, no row is removed.
     */
    @Override
    public void deleteEndPoint(EndPointEntity entity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle binds the entity and runs the DELETE; the affected-row count it returns is
            // discarded.
            this.deleteAdapter.handle(entity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns every row stored under the given localUidHash, with no ORDER BY, so row order is
     * whatever the database yields. A null hash binds NULL, which matches nothing, so the result
     * is an empty list rather than null.
     */
    @Override
    public List<EndPointEntity> loadAllEndPoints(byte[] localUidHash) {
        String sql = "SELECT * FROM endPoints where localUidHash = ?";
        // Takes a pooled query sized for one argument; the release in finally puts it back into
        // Room's shared pool for reuse.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        if (localUidHash == null) {
            statement.bindNull(1);
        } else {
            statement.bindBlob(1, localUidHash);
        }
        this.database.assertNotSuspendingTransaction();
        // No cancellation signal is passed, so the query runs to completion.
        Cursor cursor = this.database.query(statement,null);
        try {
            // Indexes are looked up once before the loop; a missing column throws
            // IllegalArgumentException here instead of causing the wrong column to be read later.
            int columnIndexId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int columnIndexName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int columnIndexIdHash = CursorUtil.getColumnIndexOrThrow(cursor, "idHash");
            int columnIndexIdHashLong = CursorUtil.getColumnIndexOrThrow(cursor, "idHashLong");
            int columnIndexIsTrusted = CursorUtil.getColumnIndexOrThrow(cursor, "isTrusted");
            int columnIndexWifiAddr = CursorUtil.getColumnIndexOrThrow(cursor, "wifiAddr");
            int columnIndexBtAddr = CursorUtil.getColumnIndexOrThrow(cursor, "btAddr");
            int columnIndexVersionMajor = CursorUtil.getColumnIndexOrThrow(cursor, "versionMajor");
            int columnIndexVersionMinor = CursorUtil.getColumnIndexOrThrow(cursor, "versionMinor");
            int columnIndexDeviceType = CursorUtil.getColumnIndexOrThrow(cursor, "deviceType");
            int columnIndexSecurityMode = CursorUtil.getColumnIndexOrThrow(cursor, "securityMode");
            int columnIndexLtk = CursorUtil.getColumnIndexOrThrow(cursor, "ltk");
            int columnIndexTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int columnIndexComType = CursorUtil.getColumnIndexOrThrow(cursor, "comType");
            int columnIndexExtraInfo = CursorUtil.getColumnIndexOrThrow(cursor, "extraInfo");
            int columnIndexSsid = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int columnIndexPwd = CursorUtil.getColumnIndexOrThrow(cursor, "pwd");
            int columnIndexServiceSecurityType = CursorUtil.getColumnIndexOrThrow(cursor, "serviceSecurityType");
            int columnIndexPhysicalBtAddr = CursorUtil.getColumnIndexOrThrow(cursor, "physicalBtAddr");
            int columnIndexLtkValidityPeriod = CursorUtil.getColumnIndexOrThrow(cursor, "ltkValidityPeriod");
            int columnIndexLocalUidHash = CursorUtil.getColumnIndexOrThrow(cursor, "localUidHash");

            // Sized to the row count, so adding every row never grows the list.
            List<EndPointEntity> endPointEntities = new ArrayList(cursor.getCount());
            // Each pass reads one row. The loop stops after the last row, or at once on an empty
            // result, which returns an empty list.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(columnIndexId);

                byte[] idHashBytes;
                String name;
                String wifiAddr;
                String btAddr;

                // Text and blob columns are tested with isNull first, so SQL NULL becomes Java
                // null.
                if (cursor.isNull(columnIndexName)) {
                    name = null;
                } else {
                    name = cursor.getString(columnIndexName);
                }
                if (cursor.isNull(columnIndexIdHash)) {
                    idHashBytes = null;
                } else {
                    idHashBytes = cursor.getBlob(columnIndexIdHash);
                }
                // Stored as an integer flag; any nonzero value, including a negative one, reads as
                // true.
                boolean isTrusted = cursor.getInt(columnIndexIsTrusted) != 0;
                if (cursor.isNull(columnIndexWifiAddr)) {
                    wifiAddr = null;
                } else {
                    wifiAddr = cursor.getString(columnIndexWifiAddr);
                }
                if (cursor.isNull(columnIndexBtAddr)) {
                    btAddr = null;
                } else {
                    btAddr = cursor.getString(columnIndexBtAddr);
                }
                // Numeric columns are read directly, without an isNull check.
                int versionMajor = cursor.getInt(columnIndexVersionMajor);
                int versionMinor = cursor.getInt(columnIndexVersionMinor);
                int deviceType = cursor.getInt(columnIndexDeviceType);
                // Read as a short and then narrowed to a byte, so values outside -128 to 127 wrap;
                // for example, 300 becomes 44.
                byte securityMode = (byte) cursor.getShort(columnIndexSecurityMode);
                byte[] ltk = cursor.isNull(columnIndexLtk) ? null : cursor.getBlob(columnIndexLtk);
                int serviceSecurityType = cursor.getInt(columnIndexServiceSecurityType);
                String physicalBtAddr;
                if (cursor.isNull(columnIndexPhysicalBtAddr))
                {
                    physicalBtAddr = null;
                } else {
                    physicalBtAddr = cursor.getString(columnIndexPhysicalBtAddr);
                }
                String ltkValidityPeriod;
                if (cursor.isNull(columnIndexLtkValidityPeriod))
                {
                    ltkValidityPeriod = null;
                } else {
                    ltkValidityPeriod = cursor.getString(columnIndexLtkValidityPeriod);
                }
                byte[] localUidHashBytes;
                if (cursor.isNull(columnIndexLocalUidHash))
                {
                    localUidHashBytes = null;
                } else {
                    localUidHashBytes = cursor.getBlob(columnIndexLocalUidHash);
                }
                // The constructor's argument order differs from the column order: deviceType comes
                // before ltk and securityMode, which come before the two version numbers.
                EndPointEntity entity = new EndPointEntity(
                        id, name, idHashBytes, isTrusted, wifiAddr,
                        btAddr, deviceType, ltk, securityMode, versionMajor,
                        versionMinor, serviceSecurityType, physicalBtAddr, ltkValidityPeriod,
                        localUidHashBytes);

                byte[] idHashLongBytes;
                if(cursor.isNull(columnIndexIdHashLong)) {
                    idHashLongBytes = null;
                } else {
                    idHashLongBytes = cursor.getBlob(columnIndexIdHashLong);
                }

                // The idHashLong blob goes into publicKey, the time column into timestamp and
                // comType into count, all set after construction.
                entity.publicKey = idHashLongBytes;
                // Read as a long, so time values beyond int range survive.
                entity.timestamp = cursor.getLong(columnIndexTime);
                entity.count = cursor.getInt(columnIndexComType);
                String extraInfo;
                if (cursor.isNull(columnIndexExtraInfo))
                {
                    extraInfo = null;
                }else {
                    extraInfo = cursor.getString(columnIndexExtraInfo);
                }
                // The extraInfo, ssid and pwd columns are stored in nickname, model and deviceId
                // respectively.
                entity.nickname = extraInfo;
                String ssid;
                if(cursor.isNull(columnIndexSsid))
                {
                    ssid = null;
                } else {
                    ssid = cursor.getString(columnIndexSsid);
                }
                entity.model = ssid;
                String pwd;
                if(cursor.isNull(columnIndexPwd))
                {
                    pwd = null;
                }else {
                    pwd = cursor.getString(columnIndexPwd);
                }
                entity.deviceId = pwd;
                endPointEntities.add(entity);
            }
            return endPointEntities;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Resets every row whose serviceSecurityType equals the argument, across all localUidHash
     * values: ltk and ltkValidityPeriod become null and the type becomes 0. For example,
     * refreshEndpointLTK(2) turns every type-2 row into a type-0 row with no key. Calling it with
     * 0 rewrites rows already at 0 with null keys.
     */
    @Override
    public void refreshEndpointLTK(int serviceSecurityType) {
        this.database.assertNotSuspendingTransaction();
        // Acquire hands out the cached compiled statement when it is free. The release in finally,
        // after endTransaction, lets the next caller reuse it.
        SupportSQLiteStatement statement = this.updateAdapter.acquire();
        // Binds the only placeholder before the transaction opens; the int widens to long
        // unchanged.
        statement.bindLong(1, serviceSecurityType);
        this.database.beginTransaction();
        try {
            // The count of changed rows is not used; zero matches still commit.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateAdapter.release(statement);
        }
    }

    /**
     * Looks up one endpoint by both idHash and localUidHash. If either argument is null, it binds
     * NULL, which matches no row, and the method returns null.
     */
    @Override
    public EndPointEntity loadEndPoint(byte[] idHash, byte[] localUidHash) {
        String sql = "select * from endPoints where idHash = ? and localUidHash =?";
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);

        if (idHash == null) {
            statement.bindNull(1);
        } else {
            statement.bindBlob(1, idHash);
        }
        if (localUidHash == null) {
            statement.bindNull(2);
        } else {
            statement.bindBlob(2, localUidHash);
        }

        this.database.assertNotSuspendingTransaction();
        Cursor cursor = this.database.query(statement,null);
        try {
            // These are the same 21 lookups as in loadAllEndPoints; each query resolves its own
            // indexes because it has its own cursor.
            int columnIndexId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int columnIndexName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int columnIndexIdHash = CursorUtil.getColumnIndexOrThrow(cursor, "idHash");
            int columnIndexIdHashLong = CursorUtil.getColumnIndexOrThrow(cursor, "idHashLong");
            int columnIndexIsTrusted = CursorUtil.getColumnIndexOrThrow(cursor, "isTrusted");
            int columnIndexWifiAddr = CursorUtil.getColumnIndexOrThrow(cursor, "wifiAddr");
            int columnIndexBtAddr = CursorUtil.getColumnIndexOrThrow(cursor, "btAddr");
            int columnIndexVersionMajor = CursorUtil.getColumnIndexOrThrow(cursor, "versionMajor");
            int columnIndexVersionMinor = CursorUtil.getColumnIndexOrThrow(cursor, "versionMinor");
            int columnIndexDeviceType = CursorUtil.getColumnIndexOrThrow(cursor, "deviceType");
            int columnIndexSecurityMode = CursorUtil.getColumnIndexOrThrow(cursor, "securityMode");
            int columnIndexLtk = CursorUtil.getColumnIndexOrThrow(cursor, "ltk");
            int columnIndexTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int columnIndexComType = CursorUtil.getColumnIndexOrThrow(cursor, "comType");
            int columnIndexExtraInfo = CursorUtil.getColumnIndexOrThrow(cursor, "extraInfo");
            int columnIndexSsid = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int columnIndexPwd = CursorUtil.getColumnIndexOrThrow(cursor, "pwd");
            int columnIndexServiceSecurityType = CursorUtil.getColumnIndexOrThrow(cursor, "serviceSecurityType");
            int columnIndexPhysicalBtAddr = CursorUtil.getColumnIndexOrThrow(cursor, "physicalBtAddr");
            int columnIndexLtkValidityPeriod = CursorUtil.getColumnIndexOrThrow(cursor, "ltkValidityPeriod");
            int columnIndexLocalUidHash = CursorUtil.getColumnIndexOrThrow(cursor, "localUidHash");
            EndPointEntity entity;
            // Only the first matching row is mapped; an empty result leaves entity null.
            if (cursor.moveToFirst())
            {
                int id = cursor.getInt(columnIndexId);

                String name;
                if (cursor.isNull(columnIndexName)) {
                    name = null;
                } else {
                    name = cursor.getString(columnIndexName);
                }
                byte[] idHashBytes;
                if (cursor.isNull(columnIndexIdHash)) {
                    idHashBytes = null;
                } else {
                    idHashBytes = cursor.getBlob(columnIndexIdHash);
                }
                boolean isTrusted = cursor.getInt(columnIndexIsTrusted) != 0;
                String wifiAddr;
                if (cursor.isNull(columnIndexWifiAddr)) {
                    wifiAddr = null;
                } else {
                    wifiAddr = cursor.getString(columnIndexWifiAddr);
                }
                String btAddr ;
                if (cursor.isNull(columnIndexBtAddr)) {
                    btAddr  = null;
                } else {
                    btAddr  = cursor.getString(columnIndexBtAddr );
                }
                int versionMajor = cursor.getInt(columnIndexVersionMajor);
                int versionMinor = cursor.getInt(columnIndexVersionMinor);
                int deviceType = cursor.getInt(columnIndexDeviceType);
                // Same byte narrowing as in loadAllEndPoints.
                byte securityMode = (byte)cursor.getShort(columnIndexSecurityMode);
                byte[] ltk;
                if (cursor.isNull(columnIndexLtk)) {
                    ltk = null;
                } else {
                    ltk = cursor.getBlob(columnIndexLtk);
                }
                int serviceSecurityType = cursor.getInt(columnIndexServiceSecurityType);
                String physicalBtAddr;
                if (cursor.isNull(columnIndexPhysicalBtAddr)) {
                    physicalBtAddr = null;
                } else {
                    physicalBtAddr = cursor.getString(columnIndexPhysicalBtAddr);
                }
                String ltkValidityPeriod;
                if (cursor.isNull(columnIndexLtkValidityPeriod)) {
                    ltkValidityPeriod = null;
                } else {
                    ltkValidityPeriod = cursor.getString(columnIndexLtkValidityPeriod);
                }
                byte[] localUidHashBytes;
                if (cursor.isNull(columnIndexLocalUidHash)) {
                    localUidHashBytes = null;
                } else {
                    localUidHashBytes = cursor.getBlob(columnIndexLocalUidHash);
                }

                // Built the same way as in loadAllEndPoints, so the same column-to-field mapping
                // applies.
                entity = new EndPointEntity(id, name, idHashBytes, isTrusted, wifiAddr, btAddr,
                        deviceType, ltk, securityMode, versionMajor, versionMinor, serviceSecurityType,
                        physicalBtAddr, ltkValidityPeriod, localUidHashBytes);
                byte[] idHashLongBytes;
                if (cursor.isNull(columnIndexIdHashLong)) {
                    idHashLongBytes = null;
                } else {
                    idHashLongBytes = cursor.getBlob(columnIndexIdHashLong);
                }
                entity.publicKey = idHashLongBytes;

                entity.timestamp = cursor.getLong(columnIndexTime);
                entity.count = cursor.getInt(columnIndexComType);

                String extraInfo;
                if (cursor.isNull(columnIndexExtraInfo)) {
                    extraInfo = null;
                } else {
                    extraInfo = cursor.getString(columnIndexExtraInfo);
                }
                entity.nickname = extraInfo;

                String ssid;
                if (cursor.isNull(columnIndexSsid)) {
                    ssid = null;
                } else {
                    ssid = cursor.getString(columnIndexSsid);
                }
                entity.model = ssid;

                String pwd;
                if (cursor.isNull(columnIndexPwd)) {
                    pwd = null;
                } else {
                    pwd = cursor.getString(columnIndexPwd);
                }
                entity.deviceId = pwd;
            } else {
                entity = null;
            }

            // Returned inside try, so the finally block still closes the cursor and releases the
            // query after the value is fixed.
            return entity;

        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Fetches the row whose id column holds the given value, or null when none exists; the mapping
     * matches the other two queries.
     */
    @Override
    public EndPointEntity loadEndPointById(int id) {
        String sql = "select * from endPoints where id = ?";
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);

        statement.bindLong(1, id);

        this.database.assertNotSuspendingTransaction();
        Cursor cursor = this.database.query(statement, null);
        EndPointEntity entity;
        try {
            int columnIndexId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int columnIndexName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int columnIndexIdHash = CursorUtil.getColumnIndexOrThrow(cursor, "idHash");
            int columnIndexIdHashLong = CursorUtil.getColumnIndexOrThrow(cursor, "idHashLong");
            int columnIndexIsTrusted = CursorUtil.getColumnIndexOrThrow(cursor, "isTrusted");
            int columnIndexWifiAddr = CursorUtil.getColumnIndexOrThrow(cursor, "wifiAddr");
            int columnIndexBtAddr = CursorUtil.getColumnIndexOrThrow(cursor, "btAddr");
            int columnIndexVersionMajor = CursorUtil.getColumnIndexOrThrow(cursor, "versionMajor");
            int columnIndexVersionMinor = CursorUtil.getColumnIndexOrThrow(cursor, "versionMinor");
            int columnIndexDeviceType = CursorUtil.getColumnIndexOrThrow(cursor, "deviceType");
            int columnIndexSecurityMode = CursorUtil.getColumnIndexOrThrow(cursor, "securityMode");
            int columnIndexLtk = CursorUtil.getColumnIndexOrThrow(cursor, "ltk");
            int columnIndexTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int columnIndexComType = CursorUtil.getColumnIndexOrThrow(cursor, "comType");
            int columnIndexExtraInfo = CursorUtil.getColumnIndexOrThrow(cursor, "extraInfo");
            int columnIndexSsid = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int columnIndexPwd = CursorUtil.getColumnIndexOrThrow(cursor, "pwd");
            int columnIndexServiceSecurityType = CursorUtil.getColumnIndexOrThrow(cursor, "serviceSecurityType");
            int columnIndexPhysicalBtAddr = CursorUtil.getColumnIndexOrThrow(cursor, "physicalBtAddr");
            int columnIndexLtkValidityPeriod = CursorUtil.getColumnIndexOrThrow(cursor, "ltkValidityPeriod");
            int columnIndexLocalUidHash = CursorUtil.getColumnIndexOrThrow(cursor, "localUidHash");
            // Unlike loadEndPoint, the return sits after the finally block, so entity is assigned
            // on both branches before the cursor closes.
            if (cursor.moveToFirst()) {
                int idInDb = cursor.getInt(columnIndexId);
                String name;
                if (cursor.isNull(columnIndexName)) {
                    name = null;
                } else {
                    name = cursor.getString(columnIndexName);
                }
                byte[] idHashBytes;
                if (cursor.isNull(columnIndexIdHash)) {
                    idHashBytes = null;
                } else {
                    idHashBytes = cursor.getBlob(columnIndexIdHash);
                }
                boolean isTrusted = cursor.getInt(columnIndexIsTrusted) != 0;
                String wifiAddr;
                if (cursor.isNull(columnIndexWifiAddr)) {
                    wifiAddr = null;
                } else {
                    wifiAddr = cursor.getString(columnIndexWifiAddr);
                }
                String btAddr;
                if (cursor.isNull(columnIndexBtAddr)) {
                    btAddr  = null;
                } else {
                    btAddr  = cursor.getString(columnIndexBtAddr);
                }
                int versionMajor = cursor.getInt(columnIndexVersionMajor);
                int versionMinor = cursor.getInt(columnIndexVersionMinor);
                int deviceType = cursor.getInt(columnIndexDeviceType);
                byte securityMode = (byte)cursor.getShort(columnIndexSecurityMode);
                byte[] ltk;
                if (cursor.isNull(columnIndexLtk)) {
                    ltk = null;
                } else {
                    ltk = cursor.getBlob(columnIndexLtk);
                }
                int serviceSecurityType = cursor.getInt(columnIndexServiceSecurityType);
                String physicalBtAddr;
                if (cursor.isNull(columnIndexPhysicalBtAddr)) {
                    physicalBtAddr = null;
                } else {
                    physicalBtAddr = cursor.getString(columnIndexPhysicalBtAddr);
                }
                String ltkValidityPeriod;
                if (cursor.isNull(columnIndexLtkValidityPeriod)) {
                    ltkValidityPeriod = null;
                } else {
                    ltkValidityPeriod = cursor.getString(columnIndexLtkValidityPeriod);
                }
                byte[] localUidHash;
                if (cursor.isNull(columnIndexLocalUidHash)) {
                    localUidHash = null;
                } else {
                    localUidHash = cursor.getBlob(columnIndexLocalUidHash);
                }
                entity = new EndPointEntity(idInDb, name, idHashBytes, isTrusted, wifiAddr, btAddr,
                        deviceType, ltk, securityMode, versionMajor, versionMinor,
                        serviceSecurityType, physicalBtAddr, ltkValidityPeriod, localUidHash);

                byte[] idHashLong;
                if (cursor.isNull(columnIndexIdHashLong)) {
                    idHashLong = null;
                } else {
                    idHashLong = cursor.getBlob(columnIndexIdHashLong);
                }

                entity.publicKey = idHashLong;
                entity.timestamp = cursor.getLong(columnIndexTime);
                entity.count = cursor.getInt(columnIndexComType);
                String extraInfo;
                if (cursor.isNull(columnIndexExtraInfo)) {
                    extraInfo = null;
                } else {
                    extraInfo = cursor.getString(columnIndexExtraInfo);
                }
                entity.nickname = extraInfo;
                String ssid;
                if (cursor.isNull(columnIndexSsid)) {
                    ssid = null;
                } else {
                    ssid = cursor.getString(columnIndexSsid);
                }
                entity.model = ssid;
                String pwd;
                if (cursor.isNull(columnIndexPwd)) {
                    pwd = null;
                } else {
                    pwd = cursor.getString(columnIndexPwd);
                }
                entity.deviceId = pwd;
            } else {
                entity = null;
            }
        } finally {
            // Cleanup runs before the return below, whether the mapping succeeded or threw.
            cursor.close();
            statement.release();
        }
        return entity;
    }

    /**
     * Supplies Room's insert helper with a 21-column INSERT OR REPLACE. Its bind method fills
     * placeholders 1 to 21 in the same order as the column list. Adding a column means updating
     * the query, the placeholder count and every bind index together.
     */
    public static final class EndPointInsertAdapter extends EntityInsertionAdapter<EndPointEntity> {
        public EndPointInsertAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
            return "INSERT OR REPLACE INTO `endPoints` (`id`,`name`,`idHash`,`idHashLong`,"
                    + "`isTrusted`,`wifiAddr`,`btAddr`,`versionMajor`,`versionMinor`,`deviceType`,"
                    + "`securityMode`,`ltk`,`time`,`comType`,`extraInfo`,`ssid`,`pwd`,"
                    + "`serviceSecurityType`,`physicalBtAddr`,`ltkValidityPeriod`,"
                    + "`localUidHash`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        @Override
        public void bind(SupportSQLiteStatement statement, EndPointEntity endPointEntity) {
            // The id column receives the entity's protocol field.
            statement.bindLong(1, endPointEntity.protocol);
            if (endPointEntity.name == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, endPointEntity.name);
            }
            // keyHash fills idHash, the column that deleteEndPoint and loadEndPoint match on, and
            // publicKey fills idHashLong.
            if (endPointEntity.keyHash == null) {
                statement.bindNull(3);
            } else {
                statement.bindBlob(3, endPointEntity.keyHash);
            }
            if (endPointEntity.publicKey == null) {
                statement.bindNull(4);
            } else {
                statement.bindBlob(4, endPointEntity.publicKey);
            }
            // Written as 1 or 0; the readers turn any nonzero value back into true.
            statement.bindLong(5, endPointEntity.active ? 1 : 0);
            // address goes to wifiAddr and alias goes to btAddr.
            if (endPointEntity.address == null) {
                statement.bindNull(6);
            } else {
                statement.bindString(6, endPointEntity.address);
            }
            if (endPointEntity.alias == null) {
                statement.bindNull(7);
            } else {
                statement.bindString(7, endPointEntity.alias);
            }
            // state, level, kind and priority fill versionMajor, versionMinor, deviceType and
            // securityMode; priority is later read back through a byte cast.
            statement.bindLong(8, endPointEntity.state);
            statement.bindLong(9, endPointEntity.level);
            statement.bindLong(10, endPointEntity.kind);
            statement.bindLong(11, endPointEntity.priority);
            // The extra blob fills the ltk column, which refreshEndpointLTK clears.
            if (endPointEntity.extra == null) {
                statement.bindNull(12);
            } else {
                statement.bindBlob(12, endPointEntity.extra);
            }
            // timestamp and count fill time and comType; nickname, model and deviceId then fill
            // extraInfo, ssid and pwd.
            statement.bindLong(13, endPointEntity.timestamp);
            statement.bindLong(14, endPointEntity.count);
            if (endPointEntity.nickname == null) {
                statement.bindNull(15);
            } else {
                statement.bindString(15, endPointEntity.nickname);
            }
            if (endPointEntity.model == null) {
                statement.bindNull(16);
            } else {
                statement.bindString(16, endPointEntity.model);
            }
            if (endPointEntity.deviceId == null) {
                statement.bindNull(17);
            } else {
                statement.bindString(17, endPointEntity.deviceId);
            }
            // version fills serviceSecurityType, the value refreshEndpointLTK selects rows by.
            statement.bindLong(18, endPointEntity.version);
            // label, tag and payload fill physicalBtAddr, ltkValidityPeriod and localUidHash;
            // localUidHash is the key loadAllEndPoints filters on.
            if (endPointEntity.label == null) {
                statement.bindNull(19);
            } else {
                statement.bindString(19, endPointEntity.label);
            }
            if (endPointEntity.tag == null) {
                statement.bindNull(20);
            } else {
                statement.bindString(20, endPointEntity.tag);
            }
            if (endPointEntity.payload == null) {
                statement.bindNull(21);
            } else {
                statement.bindBlob(21, endPointEntity.payload);
            }
        }
    }

    /**
     * Room calls bind and then runs the DELETE for each entity passed to handle; rows are matched
     * by idHash alone.
     */
    public static final class EndPointDeleteAdapter extends EntityDeletionOrUpdateAdapter<EndPointEntity> {
        public EndPointDeleteAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
            return "DELETE FROM `endPoints` WHERE `idHash` = ?";
        }

        @Override
        public void bind(SupportSQLiteStatement statement, EndPointEntity endPointEntity) {
            if (endPointEntity.keyHash == null) {
                statement.bindNull(1);
            } else {
                statement.bindBlob(1, endPointEntity.keyHash);
            }
        }
    }

    /**
     * A shared statement compiles its UPDATE once and hands the same compiled copy back whenever
     * it is not in use.
     */
    public static final class EndPointUpdateAdapter extends SharedSQLiteStatement {
        public EndPointUpdateAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
            // Clears the key, its validity period and the security type in one statement; the type
            // to match is the only argument.
            return "update endPoints set ltk = null, serviceSecurityType = 0, ltkValidityPeriod "
                    + "= null where serviceSecurityType = ?";
        }
    }
}
