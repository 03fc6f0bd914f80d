/*
 * Holds one app's registration state: its name, discovery setting, advertisement bytes, connection
 * callback, supported settings and current setting record. The setters log each change. The
 * current setting record is turned into a String from toBytes(false) and logged on every write and
 * every read.
 */
package com.xiaomi.mi_connect_service;

import app.callback2.ConnectionCallback;
import app.channel.LevelAppBypassWorkflow;
import com.xiaomi.mi_connect_service.annotation.SharedWith;
import text.StringFormatter;
import app.ble3.Logger2;

import java.util.UUID;

public class AppInfo2 {
  public String name;
  /**
   * Volatile so that a value written by setDiscSetting on one thread is seen by readers on other
   * threads without locking.
   */
  public volatile int discSetting;
  public byte[] advData;
  public ConnectionCallback callback;
  public AppSettings suppSetting;

  @SharedWith({LevelAppBypassWorkflow.class})
  public AppSettingRecord currSetting;

  public int deviceType;
  public UUID uuid;
  public int flags;

  public AppSettings getSettings() {
    return this.suppSetting;
  }

  /**
   * A null policy is accepted: it clears the current setting and logs an empty string.
   */
  public void setCurrSetting(AppSettingRecord policy) {
    StringBuilder policyBytes = new StringBuilder();
    if (policy != null) {
      policyBytes.append(new String(policy.toBytes(false)));
    }
    Logger2.verbose("App", "setCurrSetting:" + policyBytes.toString());
    this.currSetting = policy;
  }

  /**
   * Same effect as setCurrSetting, including the log line.
   */
  public void updateCurrSetting(AppSettingRecord policy) {
    this.setCurrSetting(policy);
  }

  public final void setDiscSetting(int setting) {
    Logger2.debug("App", StringFormatter.concat(setting, "setDiscSetting "));
    this.discSetting = setting;
  }

  public final void setSuppSetting(AppSettings settings) {
    Logger2.info("App", "setSuppSetting");
    this.suppSetting = settings;
  }

  public final byte[] getAdvData() {
    return this.advData;
  }

  /**
   * Delegates to getPolicy, so the read is logged as well.
   */
  public AppSettingRecord fetchCurrSetting() {
    return this.getPolicy();
  }

  public AppSettingRecord getPolicy() {
    StringBuilder policyBytes = new StringBuilder();
    if (this.currSetting != null) {
      policyBytes.append(new String(this.currSetting.toBytes(false)));
    }
    Logger2.verbose("App", "getCurrSetting:" + policyBytes.toString());
    return this.currSetting;
  }
}
