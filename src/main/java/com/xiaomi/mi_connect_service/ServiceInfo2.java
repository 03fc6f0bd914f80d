/*
 * Interface exposing a service's id, data bytes, policy, settings and active state.
 */
package com.xiaomi.mi_connect_service;

public interface ServiceInfo2 {
    int getId();

    byte[] getAdvData();

    AppSettingRecord getPolicy();

    AppSettings getSettings();

    boolean isActive();
}
