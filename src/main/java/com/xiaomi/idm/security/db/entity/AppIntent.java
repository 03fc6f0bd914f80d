/*
 * Room entity holding, for each service type, the intent data an app registers: an action, an app
 * id and its extras. serviceType is the primary key, so each service type has at most one row.
 */
package com.xiaomi.idm.security.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;

@Entity(
        tableName = "app_intent",
        indices = {@Index(value = "serviceType", unique = true)},
        primaryKeys = {"serviceType"}
)
public class AppIntent {

    private String action;
    private int appid;
    // Extras are kept as one string: ConverterUtil appends each element followed by a dot, so
    // ["a","b"] is stored as "a.b.".
    private String extra;
    @NonNull
    private String serviceType;

    public AppIntent(@NonNull String serviceType) {
        this.serviceType = serviceType;
    }

    public String getAction() {
        return action;
    }

    public int getAppid() {
        return appid;
    }

    public String getExtra() {
        return extra;
    }

    @NonNull
    public String getServiceType() {
        return serviceType;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setServiceType(@NonNull String serviceType) {
        this.serviceType = serviceType;
    }
}
