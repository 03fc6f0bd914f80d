package com.xiaomi.android.ble;

import android.bluetooth.BluetoothDevice;

import app.ble.callback.DeviceReadyCallback;
import callback.FailCallback;
import callback.InvalidRequestCallback;

/** A request queued on a MIUIBleManager: its type, manager and callbacks. */
public class Request {
    public final Type type;
    public MIUIBleManager<?> manager;
    public FailCallback failCallback;
    public InvalidRequestCallback invalidRequestCallback;
    public DeviceReadyCallback deviceReadyCallback;
    /** Set when the manager is closed while this request waits for the service binding. */
    public boolean unregisterRequested;

    public Request(Type type) {
        this.type = type;
    }

    public final Request setFailCallback(FailCallback callback) {
        this.failCallback = callback;
        return this;
    }

    public final Request setInvalidRequestCallback(InvalidRequestCallback callback) {
        this.invalidRequestCallback = callback;
        return this;
    }

    public final Request setManager(MIUIBleManager<?> manager) {
        this.manager = manager;
        return this;
    }

    /** Queues the request; without a manager it is invalid. */
    public final void enqueue() {
        if (manager == null) {
            if (invalidRequestCallback != null) {
                invalidRequestCallback.onInvalidRequest();
            }
            return;
        }
        manager.enqueue(this);
    }

    public final void finish(BluetoothDevice device) {
        if (deviceReadyCallback != null && device != null) {
            deviceReadyCallback.onDeviceReady(device);
        }
        manager.requestDone(this);
    }

    public final void fail(BluetoothDevice device, int status) {
        if (failCallback != null) {
            failCallback.onRequestFailed(device, status);
        }
        manager.requestDone(this);
    }

    public enum Type {
        CONNECT, DISCONNECT, CREATE_BOND, WRITE, ENABLE_NOTIFICATIONS
    }
}
