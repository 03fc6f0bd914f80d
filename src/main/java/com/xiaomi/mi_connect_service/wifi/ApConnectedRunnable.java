package com.xiaomi.mi_connect_service.wifi;

/** Tells the dispatcher's listeners, on its handler thread, that the station reached the AP at this gateway address. */
public final class ApConnectedRunnable implements Runnable {
    private final WifiEventDispatcher dispatcher;
    private final String address;

    public ApConnectedRunnable(WifiEventDispatcher dispatcher, String address) {
        this.dispatcher = dispatcher;
        this.address = address;
    }

    @Override
    public void run() {
        dispatcher.onApConnected(address);
    }
}
