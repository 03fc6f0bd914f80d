package com.xiaomi.mi_connect_service.wifi;

/** Posted by trackOnStaDisconnection: tells the listeners the station link dropped (no peer MAC known). */
final class BasicIpChannel implements Runnable {
    private final WifiEventDispatcher dispatcher;

    BasicIpChannel(WifiEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.onApConnected(null);
    }
}
