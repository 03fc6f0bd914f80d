/*
 * Room entity for the cloud configuration of one app client, keyed by clientId together with
 * packageName. It holds the client's name, signature, online value and timestamps plus
 * package-level platform and install-check settings; AppRegisteredService and AppFindableService
 * rows refer to its clientId and are deleted with it. ConverterUtil builds one instance for each
 * client listed in a package config and repeats the package fields in each.
 */
package com.xiaomi.idm.security.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;

/**
 * clientId is also unique by itself, which lets the child tables use it alone as their foreign-key
 * parent column even though the primary key spans two columns.
 */
@Entity(
        tableName = "app_cloud_config",
        indices = {@Index(value = "clientId", unique = true)},
        primaryKeys = {"clientId", "packageName"})
public class IDMAppConfig {
    @NonNull
    private String clientId;
    @NonNull
    private String packageName;
    private String appName;
    private String comment;
    private String description;
    private int online;
    private String platform;
    // Set from the package config's install-check flag.
    private boolean installationCheckup;
    private String signature;
    // changeTime and createTime come from the client entry, while the pkg-prefixed pair below
    // comes from the package entry; ConverterUtil copies both pairs unchanged.
    private long changeTime;
    private long createTime;
    private long pkgChangeTime;
    private long pkgCreateTime;

    // Only the two key columns are set here; the other fields stay null, 0 or false until their
    // setters run.
    public IDMAppConfig(@NonNull String clientId, @NonNull String packageName) {
        this.clientId = clientId;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public long getChangeTime() {
        return changeTime;
    }

    @NonNull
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

    public int getOnline() {
        return online;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    public long getPkgChangeTime() {
        return pkgChangeTime;
    }

    public long getPkgCreateTime() {
        return pkgCreateTime;
    }

    public String getPlatform() {
        return platform;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isInstallationCheckup() {
        return installationCheckup;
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

    // Prints clientId, packageName and appName only, each line starting again with the class name.
    @Override
    public String toString() {
        return "IDMAppConfig{"
                + "client_id=" + clientId
                + "\n"
                + "IDMAppConfig{"
                + "packageName=" + packageName
                + "\n"
                + "IDMAppConfig{"
                + "appName=" + appName
                + "\n"
                + "}";
    }
}
