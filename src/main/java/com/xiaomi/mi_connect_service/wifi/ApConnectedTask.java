/*
 * A Runnable that forwards an AP-connected event to its dispatcher. mac is only ever set to null,
 * so onApConnected always receives null.
 */
package com.xiaomi.mi_connect_service.wifi;

public final class ApConnectedTask implements Runnable {
    public final WifiEventDispatcher dispatcher;
    public final String mac;

    public ApConnectedTask(WifiEventDispatcher wifiEventDispatcher) {
        this.dispatcher = wifiEventDispatcher;
        this.mac = null;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WifiEventDispatcher mi = this.dispatcher;
        mi.onApConnected(this.mac);
    }
}
