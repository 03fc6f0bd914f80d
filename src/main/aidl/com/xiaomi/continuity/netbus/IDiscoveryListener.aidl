package com.xiaomi.continuity.netbus;

import com.xiaomi.continuity.netbus.DeviceInfo;
import com.xiaomi.continuity.netbus.DeviceInfoV2;
import com.xiaomi.continuity.netbus.DevicePositionInfo;
import com.xiaomi.continuity.netbus.DiscoveryData;

/** Devices found, changed and lost by a netbus discovery, sent to the app that registered it. */
oneway interface IDiscoveryListener {
    void onDeviceFound(String serviceId, in DeviceInfo deviceInfo);
    void onDeviceFoundV2(String serviceId, in DeviceInfoV2 deviceInfo);
    void onDeviceInfoChanged(String serviceId, int changeMask, in DeviceInfo deviceInfo);
    void onDeviceInfoChangedV2(String serviceId, int changeMask, in DeviceInfoV2 deviceInfo);
    void onDeviceLost(String serviceId, in DeviceInfo deviceInfo);
    void onDeviceLostV2(String serviceId, in DeviceInfoV2 deviceInfo);
    void onDevicePositionChanged(String serviceId, String deviceId, in DevicePositionInfo positionInfo);
    void onReceiveData(String serviceId, String deviceId, in DiscoveryData discoveryData);
}
