package com.xiaomi.continuity.proxy;

import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher;

import connect.ConnectFragment;

/**
 * Runnable that dispatches on taskKind. Every kind above 1 treats the target as a ConnectFragment
 * and sets stage 1.
 */
public final class ProxyServiceStopTask implements Runnable {
    public final int taskKind;
    public final Object target;

    public ProxyServiceStopTask(Object target, int kind) {
        this.taskKind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskKind) {
            case 0:
                BleGattServer.disconnectAllConnectedClients((BleGattServer) target);
                return;
            case 1:
                ((WifiEventDispatcher) target).onScanStart();
                return;
            default:
                ((ConnectFragment) target).setStage(1);
                break;
        }
    }
}
