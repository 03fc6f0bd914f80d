/*
 * Consumer that passes each AdvertisingSetCallbackWrapper it receives to its
 * onAdvertisingSetStopped handler; any other argument type fails the cast.
 */
package com.xiaomi.continuity.proxy;

import java.util.function.Consumer;

public final class AdvertisingStoppedConsumer implements Consumer {
    @Override
    public final void accept(Object callback) {
        ((BluetoothLeManager.AdvertisingSetCallbackWrapper) callback).onAdvertisingSetStopped();
    }
}
