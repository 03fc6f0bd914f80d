/*
 * Network model linking an int appId and a service type to a nested Intent descriptor. The
 * descriptor holds one action and an array of extra strings, unlike AppIntentConfigModel, whose
 * extra is a single string.
 */
package com.xiaomi.miconnect.security.network.model;

public class AppIntentModel {
  private int appId;
  private String serviceType;
  private Intent intent;

  public int getAppId() {
    return appId;
  }

  public Intent getIntent() {
    return intent;
  }

  public String getServiceType() {
    return serviceType;
  }

  public void setAppId(int appId) {
    this.appId = appId;
  }

  public void setIntent(Intent intent) {
    this.intent = intent;
  }

  public void setServiceType(String serviceType) {
    this.serviceType = serviceType;
  }

  /**
   * Static nested, so it can be created without an outer instance; its fields are package-private.
   */
  public static final class Intent {
    String action;
    String[] extra;

    public String getAction() {
      return action;
    }

    public String[] getExtra() {
      return extra;
    }

    public void setAction(String action) {
      this.action = action;
    }

    public void setExtra(String[] extra) {
      this.extra = extra;
    }
  }
}
