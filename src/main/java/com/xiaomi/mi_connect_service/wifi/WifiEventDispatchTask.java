package com.xiaomi.mi_connect_service.wifi;

/** Posts one listener call; id picks the call and the receiver type. */
public final class WifiEventDispatchTask implements Runnable {
    public final Object target;
    public final int kind;

    public WifiEventDispatchTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 3) {
            ((WifiEventDispatcher) this.target).onDisconnected();
        }
    }
}
