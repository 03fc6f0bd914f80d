/*
 * Room entity for one findable service of an app client: a service type plus a list of actions,
 * linked to its owning IDMAppConfig by parentId, which must equal that config's clientId. Deleting
 * the parent config deletes these rows through the cascading foreign key.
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
 * parentId is indexed so the foreign-key checks and cascading deletes on the parent can find child
 * rows without scanning the whole table.
 */
@Entity(
        tableName = "app_findable_services",
        indices = {@Index(value = "id", unique = true),
                   @Index(value = "parentId")},
        foreignKeys = {
                @ForeignKey(
                        entity = IDMAppConfig.class,
                        parentColumns = "clientId",
                        childColumns = "parentId",
                        onDelete = ForeignKey.CASCADE)})
public class AppFindableService {

    // Boxed so a new object has a null id, which Room treats as unset and replaces with a
    // generated rowid on insert.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Long id;

    private String serviceType;

    private String parentId;

    // Saved through ActionConverter as a single JSON array column.
    @TypeConverters({ActionConverter.class})
    private List<String> actions;

    public AppFindableService(@NonNull String serviceType) {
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

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    // Prints id, serviceType and parentId on separate lines; the actions list is left out.
    @NonNull
    @Override
    public String toString() {
        return "AppFindableService{"
                + "id =" + id
                + "\nserviceType = " + serviceType
                + "\nparentId = " + parentId
                + "\n"
                + "}";
    }
}
