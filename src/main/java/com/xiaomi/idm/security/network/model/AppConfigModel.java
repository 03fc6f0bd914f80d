/*
 * Holds one app's service configuration as a plain mutable bean: identity strings, the two service
 * lists, an online flag, free-text notes and two timestamps. It has no logic beyond its accessors,
 * and it does no validation, so any field may be null or zero. Each list setter keeps the caller's
 * list reference, and each getter returns that same reference. A change to the list on either side
 * is therefore seen by the other side.
 */
package com.xiaomi.idm.security.network.model;

import androidx.annotation.NonNull;

import com.xiaomi.idm.security.db.entity.AppFindableService;
import com.xiaomi.idm.security.db.entity.AppRegisteredService;

import java.util.List;

public class AppConfigModel {
    private String appName;
    private String platform;
    private long changeTime;
    private String packageName;
    private String signature;
    /**
     * Findable and registered services are kept as separate lists of database entity types. Either
     * list stays null until its setter is called.
     */
    private List<AppFindableService> findables;
    private List<AppRegisteredService> services;
    private String clientId;
    /**
     * Kept as a raw int. No values are defined or checked in this class.
     */
    private int online;
    private String description;
    private String comment;
    private long createTime;

    public String getAppName() {
        return appName;
    }

    public long getChangeTime() {
        return changeTime;
    }

    public String getClientId() {
        return clientId;
    }

    public String getComment() {
        return comment;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    public List<AppFindableService> getFindables() {
        return findables;
    }

    public int getOnline() {
        return online;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPlatform() {
        return platform;
    }

    public List<AppRegisteredService> getServices() {
        return services;
    }


    public String getSignature() {
        return signature;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setChangeTime(long changeTime) {
        this.changeTime = changeTime;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFindables(List<AppFindableService> findables) {
        this.findables = findables;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setServices(List<AppRegisteredService> services) {
        this.services = services;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints eight of the twelve fields, one per line, and leaves out findables, services,
        // comment and createTime. Null fields print as the text "null" through string
        // concatenation. The last field is followed by a newline and then the closing brace.
        return "AppServiceConfig{"
                + "appName=" + this.appName
                + "\nplatform=" + this.platform
                + "\npackageName=" + this.packageName
                + "\nsignature=" + this.signature
                + "\nclientId=" + this.clientId
                + "\nonline=" + this.online
                + "\ndescription=" + this.description
                + "\nchangeTime=" + this.changeTime
                + '\n' + '}';
    }
}
