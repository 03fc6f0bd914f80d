/*
 * Wraps a connection-lost notification, with its code and endpoint, as a Runnable so it can be run
 * later through an executor or handler.
 */
package com.xiaomi.mi_connect_service.wifi;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectService;

public final class ConnectEventTask implements Runnable {
    public final com.xiaomi.mi_connect_service.MiConnectCallback callback;
    public final int code;
    public final EndPoint endPoint;

    public ConnectEventTask(com.xiaomi.mi_connect_service.MiConnectCallback callback, int i, EndPoint endPoint) {
        this.callback = callback;
        this.code = i;
        this.endPoint = endPoint;
    }

    /**
     * The callback must implement MiConnectService.ConnectionLostListener, otherwise the cast
     * throws ClassCastException when run.
     */
    @Override
    public final void run() {
        ((MiConnectService.ConnectionLostListener) this.callback)
            .onPhysicalConnectionLost(this.code, this.endPoint);
    }
}
