/*
 * Groups everything known about one package: its platform, an install-check flag, timestamps and
 * the clients registered under it. Package-level fields sit here once, and per-client details are
 * kept in the ClientInfo list.
 */
package com.xiaomi.idm.security.network.model;

import java.util.List;

public class PkgConfigModel {
    /**
     * Defaults to false until it is set. This class does not act on the flag itself.
     */
    private boolean installCheck;
    private String platform;
    private long changeTime;
    private long createTime;
    private String packageName;
    /**
     * May be null or empty. Each entry has its own timestamps, separate from the package's
     * changeTime and createTime.
     */
    private List<ClientInfo> clientInfo;

    public long getChangeTime() {
        return changeTime;
    }

    public List<ClientInfo> getClientInfo() {
        return clientInfo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPlatform() {
        return platform;
    }

    public boolean isInstallCheck() {
        return installCheck;
    }

    public void setChangeTime(long changeTime) {
        this.changeTime = changeTime;
    }

    public void setClientInfo(List<ClientInfo> clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setInstallCheck(boolean installCheck) {
        this.installCheck = installCheck;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
