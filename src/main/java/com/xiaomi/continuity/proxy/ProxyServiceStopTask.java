package com.xiaomi.continuity.proxy;

import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher;

import app.channel.LevelAppBypassWorkflow;

/**
 * Runnable that dispatches on taskKind. Every kind above 1 treats the target as a
 * LevelAppBypassWorkflow and reports the basic level (1) disconnected.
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
                ((BleGattServer) target).disconnectAllConnectedClients();
                return;
            case 1:
                ((WifiEventDispatcher) target).onScanStart();
                return;
            default:
                ((LevelAppBypassWorkflow) target).callDisconnected(1);
                break;
        }
    }
}
