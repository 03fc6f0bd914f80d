/*
 * Trusted-device events pushed to the service, each carrying the device's info and its business
 * services; offline also passes an int code.
 */
package com.xiaomi.continuity.networking.service;

import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

import java.util.List;

public interface SdkTrustedDeviceListener {
    void onTrustedDeviceOffline(TrustedDeviceInfo trustedDeviceInfo, List<BusinessServiceInfo> list, int i);

    void onTrustedDeviceOnline(TrustedDeviceInfo trustedDeviceInfo, List<BusinessServiceInfo> list);

    /**
     * Default no-op, so implementers need not handle changes.
     */
    default void onTrustedDeviceInfoChanged(TrustedDeviceInfo trustedDeviceInfo, List<BusinessServiceInfo> list, int changeType) {
    }
}
