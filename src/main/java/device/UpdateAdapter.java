/*
 * Room adapter that rewrites every column of the verifiedDevices row whose id matches the entity's
 * rowId.
 */
package device;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class UpdateAdapter extends EntityDeletionOrUpdateAdapter {
    public UpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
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
        // Placeholders 1 to 5 fill SET in column order and placeholder 6 is the WHERE key; both
        // come from the same rowId, so an update never moves a row to a different id.
        statement.bindLong(5, (long) entity.verifiedStatus);
        // A null rowId gives WHERE id = NULL, which matches no row, so nothing is updated.
        if (entity.rowId == null) {
            statement.bindNull(6);
        } else {
            statement.bindLong(6, entity.rowId.longValue());
        }
    }

    @Override
    public final String createQuery() {
        // OR ABORT cancels the current statement when a constraint conflicts and raises an error
        // instead of replacing rows.
        return "UPDATE OR ABORT `verifiedDevices` SET `id` = ?,`miAccountHash` = ?,`idHashLong` = ?,`endPointIdHash` = ?,`verifiedStatus` = ? WHERE `id` = ?";
    }
}
