/*
 * Holds three constant key/value tags about the local device: the product name from Build, the
 * deviceType value from DeviceConstants and a fixed "Android" platform label, all set once when
 * the class initialises.
 */
package com.xiaomi.miconnect.report.reporter;

import android.os.Build;

import kotlin.Pair;

import app.ble3.DeviceConstants;

import org.jetbrains.annotations.NotNull;

public final class DeviceTags {
    @NotNull
    public static final Pair<String, String> deviceName;
    @NotNull
    public static final Pair<String, Integer> mdtInfo;
    @NotNull
    public static final Pair<String, String> osPlatform;

    static {
        deviceName = new Pair<>("deviceName", Build.PRODUCT);
        mdtInfo = new Pair<>("mdt", DeviceConstants.deviceType);
        osPlatform = new Pair<>("os_platform", "Android");
    }

}
