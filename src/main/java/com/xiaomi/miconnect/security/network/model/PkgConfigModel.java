/*
 * Network model for one package's configuration: package name, platform, an installCheck flag,
 * create and change times, and a list of ClientInfo entries for that package.
 */
package com.xiaomi.miconnect.security.network.model;

import java.util.List;

public class PkgConfigModel {
  private String packageName;
  private String platform;
  /**
   * Read through isInstallCheck rather than a get-prefixed getter; false unless it is set.
   */
  private boolean installCheck;
  private long createTime;
  private long changeTime;
  /**
   * Null until setClientInfo is called; the getter returns the same list unchanged.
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
