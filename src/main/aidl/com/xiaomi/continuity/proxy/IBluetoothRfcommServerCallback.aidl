package com.xiaomi.continuity.proxy;

/** Client connections of the proxied RFCOMM server. */
oneway interface IBluetoothRfcommServerCallback {
    void onConnected(String address);
    void onConnectionLost(String address);
}
