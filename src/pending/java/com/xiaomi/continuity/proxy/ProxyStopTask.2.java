package com.xiaomi.continuity.proxy;

// The kinds of ProxyStopTask that nothing posts (BleGattServer and ProxyBleAdvertisingService post
// their own lambdas; the dialog kind needs miuix's q_2/AppCompatActivity.u and
// dialog.DialogAnimator, which no library or file here has). Waits here (README); ProxyStopTask
// keeps the kind that is posted.

import connect.ConnectFragment;

import dialog.DialogAnimator;

final class ProxyStopTask2 implements Runnable {
    public final int taskKind;
    public final Object target;

    ProxyStopTask2(Object target, int kind) {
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
                miuix.appcompat.app.AppCompatActivity controller = ((miuix.appcompat.app.q_2) target).a;
                DialogAnimator.animate(controller, controller.u, null, true);
                break;
            default:
                ((ConnectFragment) target).updateStatus(-1, false);
                break;
        }
    }
}
