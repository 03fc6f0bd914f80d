package com.xiaomi.continuity.proxy;

import connect.ConnectFragment;

import dialog.DialogAnimator;

/**
 * Runnable that dispatches on taskKind. Every kind above 2 treats the target as a ConnectFragment.
 */
public final class ProxyStopTask implements Runnable {
    public final int taskKind;
    public final Object target;

    public ProxyStopTask(Object target, int kind) {
        this.taskKind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskKind) {
            case 0:
                BleGattServer.reopenProxyServer((BleGattServer) target);
                break;
            case 1:
                ProxyBleAdvertisingService.refreshAdvertising((ProxyBleAdvertisingService) target);
                break;
            case 2:
                // Kind 2 expects a q_2 target and animates the controller held in its field a.
                miuix.appcompat.app.o_2 controller = ((miuix.appcompat.app.q_2) target).a;
                DialogAnimator.animate(controller, controller.u, null, true);
                break;
            default:
                ((ConnectFragment) target).updateStatus(-1, false);
                break;
        }
    }
}
