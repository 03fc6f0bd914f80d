/*
 * Bundles two lists that travel together: the app service configs, each with its service lists,
 * and the app intents. Fill both through the constructor or the setters; no null check is made.
 */
package com.xiaomi.miconnect.security.network.model;

import com.xiaomi.miconnect.security.db.entity.AppIntent;
import com.xiaomi.miconnect.security.db.model.AppServicesConfig;

import java.util.List;

public class GetConfigsByPkgParam {

  private List<AppServicesConfig> appServicesConfigs;
  private List<AppIntent> appIntents;

  /**
   * Keeps the given lists as they are, so later changes to them show through the getters.
   */
  public GetConfigsByPkgParam(List<AppServicesConfig> appServicesConfigs,
                              List<AppIntent> appIntents) {
    this.appServicesConfigs = appServicesConfigs;
    this.appIntents = appIntents;
  }

  public List<AppIntent> getAppIntents() {
    return appIntents;
  }

  public List<AppServicesConfig> getAppServicesConfigs() {
    return appServicesConfigs;
  }

  public void setAppIntents(List<AppIntent> appIntents) {
    this.appIntents = appIntents;
  }

  public void setAppServicesConfigs(List<AppServicesConfig> appServicesConfigs) {
    this.appServicesConfigs = appServicesConfigs;
  }
}
