package com.xiaomi.mi_connect_service.wifi;

import com.xiaomi.continuity.proxy.ProxyServiceManagerService;

/**
 * Posts one call; the kind picks the call and the target type. Kind 2 (ProxyServiceManagerService
 * on rebind) connects the hosted proxy services again; kind 3 (WifiGovernor on station release)
 * tells the dispatcher's listeners the station manager is deinited.
 */
public final class ProxyConnectOrWifiStartTask implements Runnable {
    public final Object target;
    public final int kind;

    public ProxyConnectOrWifiStartTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            ProxyServiceManagerService.callConnectServices((ProxyServiceManagerService) target);
        } else if (kind == 3) {
            ((WifiEventDispatcher) target).onConnectStart();
        }
    }
}
