/*
 * Room adapter that writes a VerifiedDeviceData into verifiedDevices, binding its fields to the
 * five placeholders in the same order as the column list.
 */
package device;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class InsertAdapter extends EntityInsertionAdapter {
    public InsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement statement, Object item) {
        VerifiedDeviceData entity = (VerifiedDeviceData) item;
        if (entity.rowId == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, entity.rowId.longValue());
        }
        if (entity.accountHash == null) {
            statement.bindNull(2);
        } else {
            statement.bindBlob(2, entity.accountHash);
        }
        if (entity.idHash == null) {
            statement.bindNull(3);
        } else {
            statement.bindBlob(3, entity.idHash);
        }
        if (entity.endpointIdHash == null) {
            statement.bindNull(4);
        } else {
            statement.bindBlob(4, entity.endpointIdHash);
        }
        // verifiedStatus is a primitive int, so it is always bound and never NULL.
        statement.bindLong(5, (long) entity.verifiedStatus);
    }

    @Override
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `verifiedDevices` (`id`,`miAccountHash`,`idHashLong`,`endPointIdHash`,`verifiedStatus`) VALUES (?,?,?,?,?)";
    }
}
