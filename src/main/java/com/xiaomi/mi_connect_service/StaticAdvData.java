/*
 * Fixed ServiceInfo2 entry that pairs an app ID with advertisement bytes. It always reports itself
 * active and has no settings or policy, so it returns null for both.
 */
package com.xiaomi.mi_connect_service;

public final class StaticAdvData implements ServiceInfo2 {
  public final int id;
  public final byte[] advData;

  public StaticAdvData(int appId, byte[] advData) {
    this.advData = advData;
    this.id = appId;
  }

  @Override
  public final boolean isActive() {
    return true;
  }

  @Override
  public final AppSettings getSettings() {
    return null;
  }

  @Override
  public final byte[] getAdvData() {
    return this.advData;
  }

  @Override
  public final int getId() {
    return this.id;
  }

  @Override
  public final AppSettingRecord getPolicy() {
    return null;
  }
}
