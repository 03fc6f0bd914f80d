package com.xiaomi.android.ble;

import android.bluetooth.BluetoothDevice;

import app.ble.callback.DeviceReadyCallback;
import callback.FailCallback;
import callback.InvalidRequestCallback;

/** A request queued on a MIUIBleManager: its type, manager and callbacks. */
public class y_2 {
    public final a_2 type;
    public MIUIBleManager<?> a;
    public FailCallback b;
    public InvalidRequestCallback c;
    public DeviceReadyCallback d;
    /** Set when the manager is closed while this request waits for the service binding. */
    public boolean unregisterRequested;

    public y_2(a_2 type) {
        this.type = type;
    }

    public final y_2 b(FailCallback callback) {
        this.b = callback;
        return this;
    }

    public final y_2 c(InvalidRequestCallback callback) {
        this.c = callback;
        return this;
    }

    public final y_2 h(MIUIBleManager<?> manager) {
        this.a = manager;
        return this;
    }

    /** Queues the request; without a manager it is invalid. */
    public final void a() {
        if (a == null) {
            if (c != null) {
                c.onInvalidRequest();
            }
            return;
        }
        a.enqueue(this);
    }

    public final void finish(BluetoothDevice device) {
        if (d != null && device != null) {
            d.onDeviceReady(device);
        }
        a.requestDone(this);
    }

    public final void fail(BluetoothDevice device, int status) {
        if (b != null) {
            b.onRequestFailed(device, status);
        }
        a.requestDone(this);
    }

    public enum a_2 {
        CONNECT, DISCONNECT, CREATE_BOND, WRITE, ENABLE_NOTIFICATIONS
    }
}
