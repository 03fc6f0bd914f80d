package com.xiaomi.continuity.proxy;

/** State of a proxied BLE advertising set. */
oneway interface IAdvertisingSetCallback {
    void onAdvertisingSetStarted(int status);
    void onAdvertisingSetStopped();
}
