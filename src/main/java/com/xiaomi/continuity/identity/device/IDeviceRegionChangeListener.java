/*
 * Callback for region changes; DeviceModule both implements it and relays it.
 */
package com.xiaomi.continuity.identity.device;

public interface IDeviceRegionChangeListener {
    void onDeviceRegionChanged();
}
