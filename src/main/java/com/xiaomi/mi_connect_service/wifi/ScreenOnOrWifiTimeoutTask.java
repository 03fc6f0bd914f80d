package com.xiaomi.mi_connect_service.wifi;

import com.xiaomi.continuity.proxy.ProxyServiceManagerService;

/** Posts one listener call; the kind picks the call and the target type. */
public final class ScreenOnOrWifiTimeoutTask implements Runnable {
    public final Object target;
    public final int kind;

    public ScreenOnOrWifiTimeoutTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 4) {
            ((WifiEventDispatcher) target).onTimeout();
        } else if (kind == 3) {
            ProxyServiceManagerService.callRunScreenOnTask((ProxyServiceManagerService) target);
        }
    }
}
