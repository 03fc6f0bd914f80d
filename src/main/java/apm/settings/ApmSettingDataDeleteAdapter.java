/*
 * Delete adapter that Room calls once per entity: createQuery supplies a DELETE keyed by id, and
 * bind fills its single placeholder.
 */
package apm.settings;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class ApmSettingDataDeleteAdapter extends EntityDeletionOrUpdateAdapter {
    public ApmSettingDataDeleteAdapter(RoomDatabase database) {
        super ( database );
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object apmSettingData) {
        // Only the id is bound. A null id makes the WHERE compare with NULL, which matches and
        // deletes no row.
        Long settingId = ((ApmSettingData) apmSettingData).settingId;
        if (settingId == null) {
            statement.bindNull ( 1 );
        } else {
            statement.bindLong ( 1, settingId.longValue () );
        }
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `apmsettings` WHERE `id` = ?";
    }
}
