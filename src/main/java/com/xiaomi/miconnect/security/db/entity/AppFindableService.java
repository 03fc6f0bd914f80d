/*
 * Room entity for app_findable_services: each row holds one findable serviceType and its actions
 * for the app config whose clientId is stored in parentId. The CASCADE foreign key deletes these
 * rows together with their parent IDMAppConfig row. actions is stored as a JSON array string
 * through ActionConverter.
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

@Entity(tableName = "app_findable_services",
        indices = {@Index(value = "id", unique = true), @Index("parentId")},
        foreignKeys = @ForeignKey(entity = IDMAppConfig.class,
                parentColumns = "clientId",
                childColumns = "parentId",
                onDelete = ForeignKey.CASCADE))
public class AppFindableService {
    // Boxed Long so a new object can carry null, which Room treats as unset and replaces with a
    // generated id on insert.
    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    private Long id;

    private String serviceType;
    // The index on parentId lets lookups by parent and cascade deletes from app_cloud_config find
    // child rows without scanning the table.
    private String parentId;

    @TypeConverters(ActionConverter.class)
    private List<String> actions;

    public AppFindableService(@NonNull String serviceType) {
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

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    // Lists id, serviceType and parentId on separate lines; actions is left out.
    @NonNull
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("AppFindableService{").append("id =").append(this.id).append("\n")
                .append("serviceType = ").append(this.serviceType).append("\n")
                .append("parentId = ").append(this.parentId).append("\n")
                .append("}");
        return result.toString();
    }
}
