/*
 * Room adapter that deletes one verifiedDevices row for each entity, matched on its id column.
 */
package device;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class DeleteAdapter extends EntityDeletionOrUpdateAdapter {
    public DeleteAdapter(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final void bind(SupportSQLiteStatement statement, Object item) {
        VerifiedDeviceData entity = (VerifiedDeviceData) item;
        // A null rowId binds NULL, and since id = NULL is never true in SQL, such an entity
        // deletes nothing.
        if (entity.rowId == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, entity.rowId.longValue());
        }
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `verifiedDevices` WHERE `id` = ?";
    }
}
