/*
 * Room entity for app_registered_services, laid out like AppFindableService but for registered
 * services: one serviceType with its actions per row, tied through parentId to an IDMAppConfig
 * clientId. The CASCADE foreign key removes these rows when that parent row is deleted.
 * ConverterUtil attaches lists of these to AppServicesConfig after removing null entries.
 */
package com.xiaomi.miconnect.security.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.xiaomi.miconnect.security.db.converter.ActionConverter;

import java.util.List;

@Entity(tableName = "app_registered_services",
        indices = {@Index(value = "id", unique = true), @Index("parentId")},
        foreignKeys = @ForeignKey(entity = IDMAppConfig.class,
                parentColumns = "clientId",
                childColumns = "parentId",
                onDelete = ForeignKey.CASCADE))
public class AppRegisteredService {
    // A null id tells Room to assign a new generated id on insert.
    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    private Long id;

    private String serviceType;

    // Must match an existing clientId in app_cloud_config; it is indexed so parent lookups and
    // cascades stay fast.
    private String parentId;

    // Written as a JSON array string by ActionConverter and read back into a list.
    @TypeConverters(ActionConverter.class)
    private List<String> actions;

    public AppRegisteredService(@NonNull String serviceType) {
        this.serviceType = serviceType;
    }

    public List<String> getActions() {
        return this.actions;
    }

    public Long getId() {
        return this.id;
    }

    public String getParentId() {
        return this.parentId;
    }

    public String getServiceType() {
        return this.serviceType;
    }

    public void setActions(List<String> actions) {
        this.actions = actions;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setParentId(@NonNull String parentId) {
        this.parentId = parentId;
    }

    public void setServiceType(@NonNull String serviceType) {
        this.serviceType = serviceType;
    }

    // Prints id, serviceType and parentId, one per line, without the actions.
    @NonNull
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("AppRegisteredService{").append("id =").append(this.id).append("\n")
                .append("serviceType = ").append(this.serviceType).append("\n")
                .append("parentId = ").append(this.parentId).append("\n")
                .append("}");
        return result.toString();
    }
}
