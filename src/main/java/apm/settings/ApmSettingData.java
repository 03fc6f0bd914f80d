/*
 * Immutable Room entity for one row of the apmsettings table. A row has an id plus name, attr and
 * value text columns, and any of the four may be null.
 */
package apm.settings;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "apmsettings")
public final class ApmSettingData {

    @ColumnInfo(name = "attr")
    public final String configAttr;
    @ColumnInfo(name = "name")
    public final String configName;
    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    public final Long settingId;
    @ColumnInfo(name = "value")
    public final String attrValue;

    /**
     * The parameter order (id, name, attr, value) differs from the field declaration order, and
     * the DAO's row mapping passes arguments in this order.
     */
    public ApmSettingData(Long settingId, String configName, String configAttr, String attrValue) {
        this.settingId = settingId;
        this.configName = configName;
        this.configAttr = configAttr;
        this.attrValue = attrValue;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ApmSettingData{id=").append(settingId).append(", configName='").append(configName).append("', configAttr='").append(configAttr).append("', attrValue='");
        return sb.append(attrValue).append("'}").toString();
    }
}
