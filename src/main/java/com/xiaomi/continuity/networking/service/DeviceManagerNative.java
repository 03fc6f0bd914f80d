/*
 * Static JNI hooks that add or remove the trusted-device listener held by native code.
 */
package com.xiaomi.continuity.networking.service;

import androidx.annotation.NonNull;

public class DeviceManagerNative {
    public static native int addDevListener(@NonNull SdkTrustedDeviceListener sdkTrustedDeviceListener);

    public static native void removeDevListener(@NonNull SdkTrustedDeviceListener sdkTrustedDeviceListener);
}
