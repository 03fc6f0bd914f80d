package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

/**
 * A connect request: the device, q to connect automatically when in range, o retries and p ms
 * between them.
 */
public final class b0_2 extends m0_2 {
    public final BluetoothDevice n;
    public boolean q;
    public int o;
    public int p;

    public b0_2(BluetoothDevice device) {
        super(a_2.CONNECT);
        this.n = device;
    }
}
