package com.xiaomi.continuity.netbus;

/**
 * Discovery events from the native netbus. A listener that only takes the V1 device info may
 * leave the DeviceInfoV2 events alone.
 */
public interface DiscoveryListener {
    void onDeviceFound(String serviceId, DeviceInfo deviceInfo);

    default void onDeviceFound(String serviceId, DeviceInfoV2 deviceInfo) {
    }

    void onDeviceInfoChanged(String serviceId, int changeMask, DeviceInfo deviceInfo);

    default void onDeviceInfoChanged(String serviceId, int changeMask, DeviceInfoV2 deviceInfo) {
    }

    void onDeviceLost(String serviceId, DeviceInfo deviceInfo);

    default void onDeviceLost(String serviceId, DeviceInfoV2 deviceInfo) {
    }

    void onDevicePositionChanged(String serviceId, String deviceId, DevicePositionInfo positionInfo);

    void onReceiveData(String serviceId, String deviceId, DiscoveryData discoveryData);
}
