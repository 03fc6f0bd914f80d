/*
 * Describes one client's registration. Its eight fields are the same ones AppConfigModel uses for
 * online state, service lists, client id, timestamps, signature and app name. It has no package
 * name or platform, because PkgConfigModel keeps those once per package and holds a list of these
 * objects. The lists are stored and returned by reference, with no copy and no null check.
 */
package com.xiaomi.idm.security.network.model;

import com.xiaomi.idm.security.db.entity.AppFindableService;
import com.xiaomi.idm.security.db.entity.AppRegisteredService;

import java.util.List;

public class ClientInfo {
    private int online;
    private List<AppFindableService> findables;
    private List<AppRegisteredService> services;
    private String clientId;
    private long createTime;
    private long changeTime;
    private String signature;
    private String appName;

    public String getAppName() {
        return appName;
    }

    public long getChangeTime() {
        return changeTime;
    }

    public String getClientId() {
        return clientId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<AppFindableService> getFindables() {
        return findables;
    }

    public int getOnline() {
        return online;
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

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFindables(List<AppFindableService> findables) {
        this.findables = findables;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setServices(List<AppRegisteredService> services) {
        this.services = services;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
