/*
 * Room entity for app_intent, one row per serviceType because serviceType alone is the primary
 * key; ConverterUtil.appIntentModelToAppIntent builds these rows from server models.
 */
package com.xiaomi.miconnect.security.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;

@Entity(tableName = "app_intent", primaryKeys = {"serviceType"},
        indices = {@Index(value = "serviceType", unique = true)})
public class AppIntent {
    @NonNull
    private String serviceType;
    private int appid;
    private String action;
    // Holds the model's extra array with a dot after each element, such as "a.b.", or null when
    // the model had none.
    private String extra;

    public AppIntent(@NonNull String serviceType) {
        this.serviceType = serviceType;
    }

    public String getAction() {
        return this.action;
    }

    public int getAppid() {
        return this.appid;
    }

    public String getExtra() {
        return this.extra;
    }

    @NonNull
    public String getServiceType() {
        return this.serviceType;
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
