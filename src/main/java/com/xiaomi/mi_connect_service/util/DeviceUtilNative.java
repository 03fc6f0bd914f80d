package com.xiaomi.mi_connect_service.util;

import app.ble3.DeviceConstants;

/**
 * Get device info.
 */
public class DeviceUtilNative {
    /**
     * Get the current device type.
     * @return device type in int.
     */
    public static int getCurrentDeviceType() {
        // Read on every call, so later changes to the field are seen.
        return DeviceConstants.currentDeviceType;
    }
}
