/*
 * Single callback that delivers an updated device list as one string.
 */
package com.xiaomi.continuity.identity.account;

public interface DeviceUpdateListener {
    void onDeviceUpdated(String list);
}
