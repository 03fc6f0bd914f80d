/*
 * Persists P2pConfig rows in the p2pConfig table through Room, keyed by the TVgo column. Inserts
 * and deletes go through the insert and delete adapters, each inside its own transaction. Reads
 * run a parameterised select and map the first row by hand. All three operations share the one
 * RoomDatabase passed to the constructor.
 */
package app.persistence;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.endpoint2.P2pConfig;

import com.xiaomi.mi_connect_service.persistence.db.dao.P2PConfigDao;

import dbutil.CursorHelper;

public final class P2pConfigDaoImpl implements P2PConfigDao {
    public final RoomDatabase db;
    public final P2pConfigDeleteAdapter deleteAdapter;
    public final P2pConfigInsertAdapter insertAdapter;

    public P2pConfigDaoImpl(RoomDatabase roomDatabase) {
        this.db = roomDatabase;
        this.insertAdapter = new P2pConfigInsertAdapter(roomDatabase);
        this.deleteAdapter = new P2pConfigDeleteAdapter(roomDatabase);
    }

    @Override
    public void deleteP2pConfig(P2pConfig p2pConfig) {
        // Room check that fails fast if called from inside a suspending transaction, before this
        // method opens a blocking one.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.deleteAdapter.handle(p2pConfig);
            // Marking success is what makes endTransaction commit; if handle throws, this is
            // skipped and endTransaction rolls the delete back.
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void insert(P2pConfig p2pConfig) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.insertAdapter.insert(p2pConfig);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public P2pConfig loadEndPoint(String tvgo) {
        // The query is taken from Room's pool with one bind argument. A null key binds SQL NULL,
        // and since TVgo = NULL is never true in SQL, such a lookup finds no row and returns null.
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire("select * from p2pConfig where TVgo = ?", 1);
        if (tvgo == null) {
            roomQuery.bindNull(1);
        } else {
            roomQuery.bindString(1, tvgo);
        }
        this.db.assertNotSuspendingTransaction();
        P2pConfig p2pConfig = null;
        Cursor query = this.db.query(roomQuery, (CancellationSignal) null);
        try {
            // Column indexes are looked up by name, so the mapping does not depend on the column
            // order that select * returns.
            int tvgoIndex = CursorHelper.getColumnIndex(query, "TVgo");
            int ssidIndex = CursorHelper.getColumnIndex(query, "ssid");
            int pwdIndex = CursorHelper.getColumnIndex(query, "pwd");
            int validDurationIndex = CursorHelper.getColumnIndex(query, "validDuration");
            // Only the first row is read, and with no match the method returns null. Null text
            // columns map to null, and validDuration is read as a long.
            if (query.moveToFirst()) {
                p2pConfig = new P2pConfig(query.isNull(tvgoIndex) ? null : query.getString(tvgoIndex), query.isNull(ssidIndex) ? null : query.getString(ssidIndex), query.isNull(pwdIndex) ? null : query.getString(pwdIndex), query.getLong(validDurationIndex));
            }
            return p2pConfig;
        } finally {
            // The cursor is closed and the query returned to the pool even when mapping throws.
            query.close();
            roomQuery.release();
        }
    }
}
