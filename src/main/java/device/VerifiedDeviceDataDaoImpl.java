/*
 * Reads and writes VerifiedDeviceData rows in the verifiedDevices table of a RoomDatabase. Writes
 * go through the three adapters built in the constructor, and each call runs in one transaction,
 * so a batch either succeeds or fails as a whole. Reads acquire a RoomSQLiteQuery, run it, and
 * copy each cursor row into a new VerifiedDeviceData, matching columns by name. The cursor and the
 * query are released in finally, even when a read fails. Every method first asserts that it is not
 * running inside a suspending transaction.
 */
package device;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.xiaomi.mi_connect_service.identity.dbm.VerifiedDeviceDataDao;

import java.util.ArrayList;
import java.util.List;

import dbutil.CursorHelper;

public final class VerifiedDeviceDataDaoImpl implements VerifiedDeviceDataDao {
    public final DeleteAdapter deleteAdapter;
    public final RoomDatabase database;
    public final InsertAdapter insertAdapter;
    public final UpdateAdapter updateAdapter;

    public VerifiedDeviceDataDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new InsertAdapter(database);
        this.deleteAdapter = new DeleteAdapter(database);
        this.updateAdapter = new UpdateAdapter(database);
    }

    @Override // com.xiaomi.mi_connect_service.identity.dbm.VerifiedDeviceDataDao
    public final void delete(List<VerifiedDeviceData> list) throws SQLiteException {
        // DeleteAdapter binds and executes each list element in turn, and elements whose rowId is
        // null or not in the table change nothing.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.deleteAdapter.handleMultiple(list);
            // This is reached only if every delete returned; endTransaction in finally then
            // commits, and otherwise the whole batch rolls back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.xiaomi.mi_connect_service.identity.dbm.VerifiedDeviceDataDao
    public final List<VerifiedDeviceData> getAllVerifiedDeviceDatas() throws SQLiteException {
        ArrayList<VerifiedDeviceData> arrayList;
        // The 0 is the number of bind arguments, and this query has none.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM verifiedDevices", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = this.database.query(statement, null);
        try {
            // Column indices are looked up once by name before the loop, so the mapping does not
            // depend on the table's column order.
            int idIndex = CursorHelper.findColumnIndex(cursor, "id");
            int accountHashIndex = CursorHelper.findColumnIndex(cursor, "miAccountHash");
            int idHashIndex = CursorHelper.findColumnIndex(cursor, "idHashLong");
            int endpointIdHashIndex = CursorHelper.findColumnIndex(cursor, "endPointIdHash");
            int statusIndex = CursorHelper.findColumnIndex(cursor, "verifiedStatus");
            // The list is presized to the row count, and an empty table gives an empty list, never
            // null.
            arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                VerifiedDeviceData _item = new VerifiedDeviceData();
                _item.rowId = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                _item.accountHash = cursor.isNull(accountHashIndex) ? null : cursor.getBlob(accountHashIndex);
                _item.idHash = cursor.isNull(idHashIndex) ? null : cursor.getBlob(idHashIndex);
                _item.endpointIdHash = cursor.isNull(endpointIdHashIndex) ? null : cursor.getBlob(endpointIdHashIndex);
                // verifiedStatus is read without a null check because the entity field is a
                // primitive int.
                _item.verifiedStatus = cursor.getInt(statusIndex);
                arrayList.add(_item);
            }
        } finally {
            cursor.close();
            // release hands the query back to Room's shared pool, so the statement must not be
            // used after this.
            statement.release();
        }
        return arrayList;
    }

    @Override // com.xiaomi.mi_connect_service.identity.dbm.VerifiedDeviceDataDao
    public final List<VerifiedDeviceData> getVerifiedDeviceData(byte[] accountHash, byte[] idHash) throws SQLiteException {
        ArrayList<VerifiedDeviceData> arrayList;
        // Two bind arguments, one for each placeholder, and both blobs must match exactly, byte by
        // byte.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM verifiedDevices where miAccountHash = ? and idHashLong = ?", 2);
        // A null hash binds NULL, and because = NULL is never true in SQL, the result is then
        // always an empty list.
        if (accountHash == null) {
            statement.bindNull(1);
        } else {
            statement.bindBlob(1, accountHash);
        }
        if (idHash == null) {
            statement.bindNull(2);
        } else {
            statement.bindBlob(2, idHash);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = this.database.query(statement, null);
        try {
            int idIndex = CursorHelper.findColumnIndex(cursor, "id");
            int accountHashIndex = CursorHelper.findColumnIndex(cursor, "miAccountHash");
            int idHashIndex = CursorHelper.findColumnIndex(cursor, "idHashLong");
            int endpointIdHashIndex = CursorHelper.findColumnIndex(cursor, "endPointIdHash");
            int statusIndex = CursorHelper.findColumnIndex(cursor, "verifiedStatus");
            arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                VerifiedDeviceData _item = new VerifiedDeviceData();
                _item.rowId = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                _item.accountHash = cursor.isNull(accountHashIndex) ? null : cursor.getBlob(accountHashIndex);
                _item.idHash = cursor.isNull(idHashIndex) ? null : cursor.getBlob(idHashIndex);
                _item.endpointIdHash = cursor.isNull(endpointIdHashIndex) ? null : cursor.getBlob(endpointIdHashIndex);
                _item.verifiedStatus = cursor.getInt(statusIndex);
                arrayList.add(_item);
            }
        } finally {
            cursor.close();
            statement.release();
        }
        // Returns every matching row, or an empty list when none match.
        return arrayList;
    }

    @Override // com.xiaomi.mi_connect_service.identity.dbm.VerifiedDeviceDataDao
    public final void insert(VerifiedDeviceData... verifiedDeviceDataArr) throws SQLiteException {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Because of OR REPLACE, an entity whose id already exists overwrites that row instead
            // of failing.
            this.insertAdapter.insert(verifiedDeviceDataArr);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.xiaomi.mi_connect_service.identity.dbm.VerifiedDeviceDataDao
    public final void update(VerifiedDeviceData... verifiedDeviceDataArr) throws SQLiteException {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // A conflict under UPDATE OR ABORT throws out of handleMultiple and skips
            // setTransactionSuccessful, so the earlier updates in the same call roll back too.
            this.updateAdapter.handleMultiple(verifiedDeviceDataArr);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
