package no.nordicsemi.android.ble;

import callback.ConnectionCallback;
import callback.ErrorCallback;
import callback.BluetoothDeviceCallback;

/**
 * Stand-in for the BLE library's request (the real Nordic library is not on the class path, see
 * BleManagerHandler): its type, the handler it runs on and its callbacks.
 */
public class Request {
    public final Type type;
    public BleManagerHandler requestHandler;
    public BluetoothDeviceCallback successCallback;
    public ConnectionCallback connectionCallback;
    public ErrorCallback errorCallback;

    public Request(Type type) {
        this.type = type;
    }

    public final Request setConnectionCallback(ConnectionCallback callback) {
        this.connectionCallback = callback;
        return this;
    }

    public final Request setErrorCallback(ErrorCallback callback) {
        this.errorCallback = callback;
        return this;
    }

    public Request setRequestHandler(BleManagerHandler handler) {
        this.requestHandler = handler;
        return this;
    }

    /** Queues the request on its handler; without one it fails at once. */
    public final void enqueue() {
        if (requestHandler == null) {
            fail(null, -1);
            return;
        }
        requestHandler.enqueue(this);
    }

    public final void finish(android.bluetooth.BluetoothDevice device) {
        if (successCallback != null && device != null) {
            successCallback.onDevice(device);
        }
        if (requestHandler != null) {
            requestHandler.requestDone(this);
        }
    }

    public final void fail(android.bluetooth.BluetoothDevice device, int status) {
        if (errorCallback != null) {
            errorCallback.onRequestFailed(device, status);
        }
        if (requestHandler != null) {
            requestHandler.requestDone(this);
        }
    }

    public enum Type {
        CONNECT, DISCONNECT, CREATE_BOND, WRITE, ENABLE_NOTIFICATIONS
    }
}
