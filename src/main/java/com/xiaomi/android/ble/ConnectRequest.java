package com.xiaomi.android.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Connect request: reuseGatt keeps the manager's bound gatt, retries and delay (ms between
 * them) are the retry settings.
 */
public final class ConnectRequest extends Request {
    public final BluetoothDevice device;
    public final boolean autoConnect;
    public boolean reuseGatt;
    public int retries;
    public int delay;

    public ConnectRequest(BluetoothDevice device, boolean autoConnect) {
        super(Request.Type.CONNECT);
        this.device = device;
        this.autoConnect = autoConnect;
    }
}
