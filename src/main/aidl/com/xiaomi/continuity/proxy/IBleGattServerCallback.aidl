package com.xiaomi.continuity.proxy;

/** Events of the proxied GATT server. */
oneway interface IBleGattServerCallback {
    void onWriteRequest(String serviceUuid, String characteristic, in byte[] bytes);
    void onNotificationSent(String deviceId, int status);
    void onClientDisconnected(String deviceId);
    void onClientConnected(in BluetoothDevice device);
}
