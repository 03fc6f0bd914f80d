/*
 * Room DAO implementation for the apmsettings table. Reads run a raw SELECT and map each cursor
 * row, column by column, into a new ApmSettingData. Writes go through three adapters that each own
 * one prepared statement. Each write runs in its own transaction that commits only when the
 * adapter call returns normally. Every method calls assertNotSuspendingTransaction before touching
 * the database.
 */
package apm.settings;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.xiaomi.mi_connect_apm.dbm.ApmSettingDataDao;

import java.util.ArrayList;
import java.util.List;

import dbutil.CursorHelper;

public final class ApmSettingDataDaoImpl implements ApmSettingDataDao {
    public final ApmSettingDataDeleteAdapter __deleteAdapterOfApmSettingData;
    public final ApmSettingDataInsertAdapter __insertAdapterOfApmSettingData;
    public final ApmSettingDataUpdateAdapter __updateAdapterOfApmSettingData;
    public final RoomDatabase __db;

    public ApmSettingDataDaoImpl(RoomDatabase database) {
        this.__db = database;
        // All three adapters are built once here and bound to the same database as the queries, so
        // every operation goes through one connection pool.
        this.__insertAdapterOfApmSettingData = new ApmSettingDataInsertAdapter ( database );
        this.__deleteAdapterOfApmSettingData = new ApmSettingDataDeleteAdapter ( database );
        this.__updateAdapterOfApmSettingData = new ApmSettingDataUpdateAdapter ( database );
    }

    @Override
    public final void delete(List<ApmSettingData> apmSettingDatas) {
        this.__db.assertNotSuspendingTransaction ();
        this.__db.beginTransaction ();
        try {
            // Each entity is deleted by its id alone; an id that matches no row deletes nothing
            // and raises no error.
            this.__deleteAdapterOfApmSettingData.handleMultiple ( apmSettingDatas );
            // Only reached if every delete succeeded. Without it, endTransaction rolls back, so
            // one failure undoes the whole list.
            this.__db.setTransactionSuccessful ();
        } finally {
            this.__db.endTransaction ();
        }
    }

    @Override
    public final List<ApmSettingData> getAllApmSettingDatas() {
        String sql = "SELECT * FROM apmsettings";
        // Zero bind arguments, because this query has no placeholders.
        RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire(sql , 0);
        this.__db.assertNotSuspendingTransaction ();
        Cursor query = this.__db.query ( sqlQuery, null );
        try {
            // Column indices are resolved by name once, before the loop, so the mapping does not
            // depend on the column order of SELECT *.
            int idIndex = CursorHelper.getColumnIndex ( query, "id" );
            int nameIndex = CursorHelper.getColumnIndex ( query, "name" );
            int attrIndex = CursorHelper.getColumnIndex ( query, "attr" );
            int valueIndex = CursorHelper.getColumnIndex ( query, "value" );
            // Presized to the row count. An empty table yields an empty list, not null.
            ArrayList<ApmSettingData> result = new ArrayList<> ( query.getCount () );
            while (query.moveToNext ()) {
                // isNull is checked first so a NULL column becomes a null field rather than
                // whatever getLong returns for NULL.
                Long settingId = query.isNull ( idIndex ) ? null : Long.valueOf ( query.getLong ( idIndex ) );
                String attrValue = null;
                String configName = query.isNull ( nameIndex ) ? null : query.getString ( nameIndex );
                String configAttr = query.isNull ( attrIndex ) ? null : query.getString ( attrIndex );
                if (!query.isNull ( valueIndex )) {
                    attrValue = query.getString ( valueIndex );
                }
                result.add ( new ApmSettingData ( settingId, configName, configAttr, attrValue ) );
            }
            return result;
        } finally {
            // The cursor is closed and the pooled query released even if mapping throws. After
            // release, sqlQuery belongs to the shared pool again and must not be touched.
            query.close ();
            sqlQuery.release ();
        }
    }

    @Override
    public final void insert(ApmSettingData... apmSettingDataArr) {
        this.__db.assertNotSuspendingTransaction ();
        this.__db.beginTransaction ();
        try {
            // The statement is INSERT OR REPLACE. An entity whose id already exists overwrites
            // that row, and a null id adds a new row.
            this.__insertAdapterOfApmSettingData.insert ( apmSettingDataArr );
            this.__db.setTransactionSuccessful ();
        } finally {
            this.__db.endTransaction ();
        }
    }

    @Override
    public final List<ApmSettingData> queryResultWithMarkAndAttr(String name, String attr) {
        // SQL '=' never matches NULL. So a null name or attr binds NULL and returns an empty list,
        // even for rows whose column is NULL.
        String sql = "SELECT * FROM apmsettings where name = ? and attr = ?";
        // Two slots, filled by 1-based index in placeholder order: 1 is name, 2 is attr.
        RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire(sql , 2);
        if (name == null) {
            sqlQuery.bindNull ( 1 );
        } else {
            sqlQuery.bindString ( 1, name );
        }
        if (attr == null) {
            sqlQuery.bindNull ( 2 );
        } else {
            sqlQuery.bindString ( 2, attr );
        }
        this.__db.assertNotSuspendingTransaction ();
        Cursor query = this.__db.query ( sqlQuery, null );
        try {
            int idIndex = CursorHelper.getColumnIndex ( query, "id" );
            int nameIndex = CursorHelper.getColumnIndex ( query, "name" );
            int attrIndex = CursorHelper.getColumnIndex ( query, "attr" );
            int valueIndex = CursorHelper.getColumnIndex ( query, "value" );
            // Rows are mapped exactly as in getAllApmSettingDatas.
            ArrayList<ApmSettingData> result = new ArrayList<> ( query.getCount () );
            while (query.moveToNext ()) {
                String attrValue = null;
                Long settingId = query.isNull ( idIndex ) ? null : Long.valueOf ( query.getLong ( idIndex ) );
                String configName = query.isNull ( nameIndex ) ? null : query.getString ( nameIndex );
                String configAttr = query.isNull ( attrIndex ) ? null : query.getString ( attrIndex );
                if (!query.isNull ( valueIndex )) {
                    attrValue = query.getString ( valueIndex );
                }
                result.add ( new ApmSettingData ( settingId, configName, configAttr, attrValue ) );
            }
            return result;
        } finally {
            query.close ();
            sqlQuery.release ();
        }
    }

    @Override
    public final void update(ApmSettingData... apmSettingDataArr) {
        this.__db.assertNotSuspendingTransaction ();
        this.__db.beginTransaction ();
        try {
            // Each entity is matched by its id. A constraint conflict under UPDATE OR ABORT
            // throws, setTransactionSuccessful is skipped, and the whole batch rolls back.
            this.__updateAdapterOfApmSettingData.handleMultiple ( apmSettingDataArr );
            this.__db.setTransactionSuccessful ();
        } finally {
            this.__db.endTransaction ();
        }
    }
}
