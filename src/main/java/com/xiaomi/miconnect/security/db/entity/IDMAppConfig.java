/*
 * Room entity for app_cloud_config, holding one configured client of an app package as built by
 * ConverterUtil.pkgModelToAppServicesConfig. Rows are keyed by clientId plus packageName, and the
 * unique index on clientId also limits each clientId to one row, which lets AppRegisteredService
 * and AppFindableService reference clientId from their parentId foreign keys. Deleting a row
 * cascades to those service rows.
 */
package com.xiaomi.miconnect.security.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;

@Entity(tableName = "app_cloud_config",
        primaryKeys = {"clientId", "packageName"},
        indices = {@Index(value = "clientId", unique = true)})
public class IDMAppConfig {
    // createTime and changeTime come from the client's own entry, while pkgCreateTime and
    // pkgChangeTime are package-wide times copied into every client row of that package.
    private long createTime;
    private long changeTime;
    private long pkgCreateTime;
    private long pkgChangeTime;
    // Copied from the package model's install check flag, so all clients of one package share the
    // same value.
    private boolean installationCheckup;
    private int online;

    // clientId and packageName are non-null because together they form the primary key.
    @NonNull
    private String clientId;

    @NonNull
    private String packageName;

    private String platform;
    private String signature;
    private String appName;
    private String description;
    private String comment;

    public IDMAppConfig(@NonNull String clientId, @NonNull String packageName) {
        this.clientId = clientId;
        this.packageName = packageName;
    }

    public String getAppName() {
        return this.appName;
    }

    public long getChangeTime() {
        return this.changeTime;
    }

    @NonNull
    public String getClientId() {
        return this.clientId;
    }

    public String getComment() {
        return this.comment;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public String getDescription() {
        return this.description;
    }

    public int getOnline() {
        return this.online;
    }

    @NonNull
    public String getPackageName() {
        return this.packageName;
    }

    public long getPkgChangeTime() {
        return this.pkgChangeTime;
    }

    public long getPkgCreateTime() {
        return this.pkgCreateTime;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getSignature() {
        return this.signature;
    }

    public boolean isInstallationCheckup() {
        return this.installationCheckup;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setChangeTime(long changeTime) {
        this.changeTime = changeTime;
    }

    public void setClientId(@NonNull String clientId) {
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

    public void setInstallationCheckup(boolean installationCheckup) {
        this.installationCheckup = installationCheckup;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setPackageName(@NonNull String packageName) {
        this.packageName = packageName;
    }

    public void setPkgChangeTime(long pkgChangeTime) {
        this.pkgChangeTime = pkgChangeTime;
    }

    public void setPkgCreateTime(long pkgCreateTime) {
        this.pkgCreateTime = pkgCreateTime;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    // Prints clientId, packageName and appName on separate lines; the other fields are left out.
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("IDMAppConfig{").append("client_id=").append(this.clientId).append("\n")
                .append("IDMAppConfig{").append("packageName=").append(this.packageName).append("\n")
                .append("IDMAppConfig{").append("appName=").append(this.appName).append("\n").append("125");
        return result.toString();
    }
}
