package com.xiaomi.continuity.proxy;

/** State of a proxied BLE advertising set, on the caller's side. */
public interface AdvertisingSetCallback {
    void onAdvertisingSetStarted(int status);

    void onAdvertisingSetStopped();
}
