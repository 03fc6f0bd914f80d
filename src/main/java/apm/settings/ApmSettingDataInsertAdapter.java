/*
 * Insert adapter that Room calls once per entity. createQuery supplies one INSERT OR REPLACE
 * statement, and bind copies the entity's four fields into its placeholders. The binding order
 * follows the column list in that statement: id, name, attr, value.
 */
package apm.settings;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class ApmSettingDataInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final String createQuery() {
        // OR REPLACE removes any existing row with the same id before inserting, so insert also
        // works as an upsert.
        return "INSERT OR REPLACE INTO `apmsettings` (`id`,`name`,`attr`,`value`) VALUES (?,?,?,?)";
    }

    public ApmSettingDataInsertAdapter(RoomDatabase database) {
        super ( database );
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object apmSettingData) {
        // Each field is bound explicitly, NULL included, so values from the previous entity never
        // linger in a reused statement. For id, NULL lets SQLite pick a new key.
        ApmSettingData entity = (ApmSettingData) apmSettingData;
        Long settingId = entity.settingId;
        if (settingId == null) {
            statement.bindNull ( 1 );
        } else {
            statement.bindLong ( 1, settingId.longValue () );
        }
        String configName = entity.configName;
        if (configName == null) {
            statement.bindNull ( 2 );
        } else {
            statement.bindString ( 2, configName );
        }
        String configAttr = entity.configAttr;
        if (configAttr == null) {
            statement.bindNull ( 3 );
        } else {
            statement.bindString ( 3, configAttr );
        }
        String attrValue = entity.attrValue;
        if (attrValue == null) {
            statement.bindNull ( 4 );
        } else {
            statement.bindString ( 4, attrValue );
        }
    }
}
