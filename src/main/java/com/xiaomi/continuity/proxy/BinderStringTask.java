/*
 * Runnable that delivers one argument to a binder-side callback chosen by kind. Kind 0 needs a
 * BleGattServerCallbackWrapper and a String, which it reports to the wrapper's inner callback as a
 * disconnected client. Other kinds need a ProxyListenerService.Stub and an Intent, which goes to
 * applyReceiveEvent.
 */
package com.xiaomi.continuity.proxy;

import android.content.Intent;
import android.os.Binder;

public final class BinderStringTask implements Runnable {
    public final int taskKind;
    public final Binder binder;
    public final Object argument;

    public BinderStringTask(Binder binder, Object argument, int kind) {
        this.taskKind = kind;
        this.binder = binder;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (taskKind) {
            case 0:
                ((BleGattServerManager.BleGattServerCallbackWrapper) binder).mCallback.onClientDisconnected((String) argument);
                break;
            default:
                ((ProxyListenerService.Stub) binder).applyReceiveEvent((Intent) argument);
                break;
        }
    }
}
