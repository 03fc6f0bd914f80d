/*
 * A Runnable that calls onPairingRequest on the dispatcher with deviceId first and pin second. pin
 * is only ever set to null, so the second argument is always null.
 */
package com.xiaomi.mi_connect_service.wifi;

public final class PairingRequestTask implements Runnable {
    public final WifiEventDispatcher dispatcher;
    public final String deviceId;
    public final String pin;

    public PairingRequestTask(WifiEventDispatcher dispatcher, String deviceId) {
        this.dispatcher = dispatcher;
        this.deviceId = deviceId;
        this.pin = null;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WifiEventDispatcher mi = this.dispatcher;
        mi.onPairingRequest(this.deviceId, this.pin);
    }
}
