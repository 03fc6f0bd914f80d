package com.xiaomi.continuity.proxy;

import com.xiaomi.continuity.proxy.IBleGattServerCallback;

/** The proxied GATT server. */
interface IBleGattServerManager {
    void disconnectClient(String address);
    void notifyAttributeAsync(String address, String attributeUUID, in byte[] value);
    void registerServerCallback(IBleGattServerCallback cb);
    void unRegisterServerCallback(IBleGattServerCallback cb);
}
