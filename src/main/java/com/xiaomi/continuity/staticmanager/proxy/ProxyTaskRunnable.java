package com.xiaomi.continuity.staticmanager.proxy;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.Request;

import callback.BluetoothDeviceCallback;

public final class ProxyTaskRunnable implements Runnable {
    public final Object argument;
    public final Object target;
    public final int mode;

    public ProxyTaskRunnable(Object target, Object argument, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Mode 0 starts proxy init, with target as the proxy and argument as its listener. Every
        // other mode casts target to Request and argument to BluetoothDevice, so a mismatched pair
        // fails with ClassCastException.
        switch (mode) {
            default:
                Request holder = (Request) target;
                BluetoothDeviceCallback bluetoothDeviceCallback = holder.successCallback;
                if (bluetoothDeviceCallback != null) {
                    bluetoothDeviceCallback.onDevice((BluetoothDevice) argument);
                }
                return;
            case 0:
                ServiceStaticConfigProxy.startInit((ServiceStaticConfigProxy) target, (ServiceStaticProxyListener) argument);
        }
    }
}
