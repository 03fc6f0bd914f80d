package no.nordicsemi.android.ble;

import callback.ConnectionCallback;
import callback.ErrorCallback;
import callback.BluetoothDeviceCallback;

/**
 * A BLE request of this project's GATT manager: its type, the handler it runs on and its
 * callbacks.
 */
public class m0_2 {
    public final a_2 a;
    public BleManagerHandler d;
    public BluetoothDeviceCallback e;
    public ConnectionCallback f;
    public ErrorCallback g;

    public m0_2(a_2 type) {
        this.a = type;
    }

    public final m0_2 b(ConnectionCallback callback) {
        this.f = callback;
        return this;
    }

    public final m0_2 c(ErrorCallback callback) {
        this.g = callback;
        return this;
    }

    public m0_2 h(BleManagerHandler handler) {
        this.d = handler;
        return this;
    }

    public m0_2 j(BleManagerHandler handler) {
        return h(handler);
    }

    /** Queues the request on its handler; without one it fails at once. */
    public final void a() {
        if (d == null) {
            fail(null, -1);
            return;
        }
        d.enqueue(this);
    }

    public final void finish(android.bluetooth.BluetoothDevice device) {
        if (e != null && device != null) {
            e.onDevice(device);
        }
        if (d != null) {
            d.requestDone(this);
        }
    }

    public final void fail(android.bluetooth.BluetoothDevice device, int status) {
        if (g != null) {
            g.onRequestFailed(device, status);
        }
        if (d != null) {
            d.requestDone(this);
        }
    }

    public enum a_2 {
        CONNECT, DISCONNECT, CREATE_BOND, WRITE, ENABLE_NOTIFICATIONS
    }
}
