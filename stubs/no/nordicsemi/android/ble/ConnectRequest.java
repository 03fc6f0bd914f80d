package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the BLE library's connect request: the device, whether to connect automatically
 * when in range, the retries and the ms between them.
 */
public final class ConnectRequest extends Request {
    public final BluetoothDevice device;
    public boolean autoConnect;
    public int retries;
    public int delay;

    public ConnectRequest(BluetoothDevice device) {
        super(Type.CONNECT);
        this.device = device;
    }
}
