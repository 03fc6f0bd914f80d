package com.xiaomi.android.ble;

import android.bluetooth.BluetoothDevice;

/** Connect request: m reuses a bound service, k retries, l ms between them. */
public final class a_2 extends y_2 {
    public final BluetoothDevice device;
    public final boolean autoConnect;
    public boolean m;
    public int k;
    public int l;

    public a_2(BluetoothDevice device, boolean autoConnect) {
        super(y_2.a_2.CONNECT);
        this.device = device;
        this.autoConnect = autoConnect;
    }
}
