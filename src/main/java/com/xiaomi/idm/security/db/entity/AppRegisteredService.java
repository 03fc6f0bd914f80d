/*
 * Room entity for one service an app client registers: a service type and its list of actions,
 * tied to the owning IDMAppConfig through parentId, which must equal that config's clientId.
 * Removing the parent config removes these rows through the cascading foreign key.
 */
package com.xiaomi.idm.security.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.xiaomi.idm.security.db.converter.ActionConverter;

import java.util.List;

/**
 * Indexing parentId lets foreign-key checks and cascading deletes on the parent find child rows
 * without a full scan.
 */
@Entity(
        tableName = "app_registered_services",
        indices = {@Index(value = "id", unique = true),
                @Index(value = "parentId")},
        foreignKeys = {
                @ForeignKey(
                        entity = IDMAppConfig.class,
                        parentColumns = "clientId",
                        childColumns = "parentId",
                        onDelete = ForeignKey.CASCADE)})
public class AppRegisteredService {

    // Left null on new objects so Room generates the rowid at insert time.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Long id;

    private String serviceType;

    private String parentId;

    // Persisted as one JSON array string by ActionConverter.
    @TypeConverters({ActionConverter.class})
    private List<String> actions;

    public AppRegisteredService(@NonNull String serviceType) {
        this.serviceType = serviceType;
    }

    public List<String> getActions() {
        return actions;
    }

    public Long getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getServiceType() {
        return serviceType;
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

    // Prints id, serviceType and parentId; the actions list is omitted.
    @NonNull
    @Override
    public String toString() {
        return "AppRegisteredService{"
                + "id =" + id
                + "\nserviceType = " + serviceType
                + "\nparentId = " + parentId
                + "\n"
                + "}";
    }
}
