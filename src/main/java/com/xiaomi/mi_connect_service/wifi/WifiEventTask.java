package com.xiaomi.mi_connect_service.wifi;

/** Tells the dispatcher's listeners of a Wi-Fi event on its handler thread; event 0: the P2P link is gone. */
public final class WifiEventTask implements Runnable {
    private final WifiEventDispatcher dispatcher;
    private final int event;

    public WifiEventTask(WifiEventDispatcher dispatcher, int event) {
        this.dispatcher = dispatcher;
        this.event = event;
    }

    @Override
    public void run() {
        if (event == 0) {
            dispatcher.onDisconnected();
        }
    }
}
