/*
 * Network model for one app's service configuration. It carries identity fields (package name,
 * signature, clientId, platform), descriptive text, an int online value, create and change times,
 * and the registered and findable service lists. The lists use the database entity classes
 * directly, so no separate network-side service type exists. All state is set through setters, and
 * nothing is derived or validated.
 */
package com.xiaomi.miconnect.security.network.model;

import androidx.annotation.NonNull;

import com.xiaomi.miconnect.security.db.entity.AppFindableService;
import com.xiaomi.miconnect.security.db.entity.AppRegisteredService;

import java.util.List;

public class AppConfigModel {
  private String appName;
  private String platform;
  private String packageName;
  private String signature;
  private String clientId;
  /**
   * An int, like the online column in AppClientDesc.
   */
  private int online;
  private String description;
  private long changeTime;
  private long createTime;
  private String comment;
  /**
   * The getters return the stored list itself. A caller that edits it changes this model, and a
   * list that was never set stays null.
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
    // Labelled AppServiceConfig rather than AppConfigModel. createTime, comment and both service
    // lists are left out, so two instances that differ only in those fields print the same.
    return "AppServiceConfig{"
        + "appName=" + appName
        + "\nplatform=" + platform
        + "\npackageName=" + packageName
        + "\nsignature=" + signature
        + "\nclientId=" + clientId
        + "\nonline=" + online
        + "\ndescription=" + description
        + "\n"
        + "changeTime=" + changeTime
        + "\n}";
  }
}
