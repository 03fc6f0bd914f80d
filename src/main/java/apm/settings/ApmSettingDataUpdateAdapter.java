/*
 * Update adapter that Room calls once per entity. createQuery supplies an UPDATE keyed by id. bind
 * fills five placeholders: the first four with the entity's new column values, the fifth with the
 * id that selects the row to change.
 */
package apm.settings;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class ApmSettingDataUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint conflict fail this statement with an error. Because both id
        // slots come from the same field, the SET of id rewrites the key to its current value.
        return "UPDATE OR ABORT `apmsettings` SET `id` = ?,`name` = ?,`attr` = ?,`value` = ? WHERE `id` = ?";
    }

    public ApmSettingDataUpdateAdapter(RoomDatabase database) {
        super ( database );
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object apmSettingData) {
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
        // The id is bound again for the WHERE clause.
        Long whereId = entity.settingId;
        // With a null id the WHERE clause matches no row, so the update changes nothing and raises
        // no error.
        if (whereId == null) {
            statement.bindNull ( 5 );
        } else {
            statement.bindLong ( 5, whereId.longValue () );
        }
    }
}
