package com.xiaomi.continuity.identity.account;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.continuity.netbus.utils.ExecutorHelper;

import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.BleManagerHandler;

/**
 * target must be a Runnable when used as a Task, and a BluetoothDevice when run(BleManagerCallbacks) is called; otherwise
 * a cast throws ClassCastException.
 */
public final class RunnableTaskAdapter implements ExecutorHelper.Task, BleManagerHandler.CallbackRunnable {
    public final Object target;

    public RunnableTaskAdapter(Object target) {
        this.target = target;
    }

    @Override
    public void run() {
        ((Runnable) target).run();
    }

    @Override
    public void run(BleManagerCallbacks callback) {
        callback.onDeviceConnecting((BluetoothDevice) target);
    }
}
