package com.xiaomi.continuity.networking;

/**
 * Service and trusted-device events of the networking layer, as IServiceListener carries them.
 */
public interface ServiceListener {
    void onDeviceChanged(TrustedDeviceInfo deviceInfo);

    void onServiceOnline(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo);

    void onServiceOffline(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo, int reason);

    void onServiceChanged(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo);
}
