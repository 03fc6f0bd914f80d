/*
 * Network model for one client entry inside a package config: clientId, app name, signature, int
 * online value, create and change times, and the registered and findable service lists typed as
 * database entities. It matches AppConfigModel minus package name, platform, description and
 * comment. PkgConfigModel holds the package name and platform once for its whole list of
 * ClientInfo.
 */
package com.xiaomi.miconnect.security.network.model;

import com.xiaomi.miconnect.security.db.entity.AppFindableService;
import com.xiaomi.miconnect.security.db.entity.AppRegisteredService;

import java.util.List;

public class ClientInfo {
  private String clientId;
  private String appName;
  private String signature;
  private int online;
  private long createTime;
  private long changeTime;
  /**
   * Both lists are stored and returned by reference, so edits made through a getter's result
   * change this object.
   */
  private List<AppRegisteredService> services;
  private List<AppFindableService> findables;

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
