package com.xiaomi.continuity.netbus;

import com.xiaomi.continuity.netbus.DeviceInfo;
import com.xiaomi.continuity.netbus.DeviceInfoV2;
import com.xiaomi.continuity.netbus.DevicePositionInfo;
import com.xiaomi.continuity.netbus.DiscoveryData;

/** Devices found, changed and lost by a netbus discovery, sent to the app that registered it. */
interface IDiscoveryListener {
    oneway void onDeviceFound(String serviceId, in DeviceInfo deviceInfo);
    oneway void onDeviceFoundV2(String serviceId, in DeviceInfoV2 deviceInfo);
    oneway void onDeviceInfoChanged(String serviceId, int changeMask, in DeviceInfo deviceInfo);
    oneway void onDeviceInfoChangedV2(String serviceId, int changeMask, in DeviceInfoV2 deviceInfo);
    oneway void onDeviceLost(String serviceId, in DeviceInfo deviceInfo);
    oneway void onDeviceLostV2(String serviceId, in DeviceInfoV2 deviceInfo);
    oneway void onDevicePositionChanged(String serviceId, String deviceId, in DevicePositionInfo positionInfo);
    oneway void onReceiveData(String serviceId, String deviceId, in DiscoveryData discoveryData);
    boolean hasFeature(String feature);
}
