package com.xiaomi.continuity.netbus;

/**
 * Discovery events from the native netbus.
 */
public interface DiscoveryListener {
    void onDeviceFound(String serviceId, DeviceInfo deviceInfo);

    void onDeviceFound(String serviceId, DeviceInfoV2 deviceInfo);

    void onDeviceInfoChanged(String serviceId, int changeMask, DeviceInfo deviceInfo);

    void onDeviceInfoChanged(String serviceId, int changeMask, DeviceInfoV2 deviceInfo);

    void onDeviceLost(String serviceId, DeviceInfo deviceInfo);

    void onDeviceLost(String serviceId, DeviceInfoV2 deviceInfo);

    void onDevicePositionChanged(String serviceId, String deviceId, DevicePositionInfo positionInfo);

    void onReceiveData(String serviceId, String deviceId, DiscoveryData discoveryData);
}
