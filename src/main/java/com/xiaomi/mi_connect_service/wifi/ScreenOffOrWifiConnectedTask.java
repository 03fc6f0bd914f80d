package com.xiaomi.mi_connect_service.wifi;

import com.xiaomi.continuity.proxy.ProxyServiceManagerService;

/** Posts one listener call; the kind picks the call and the target type. */
public final class ScreenOffOrWifiConnectedTask implements Runnable {
    public final Object target;
    public final int kind;

    public ScreenOffOrWifiConnectedTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 5) {
            ((WifiEventDispatcher) target).onConnectSuccess();
        } else if (kind == 4) {
            ProxyServiceManagerService.callRunScreenOffTask((ProxyServiceManagerService) target);
        }
    }
}
