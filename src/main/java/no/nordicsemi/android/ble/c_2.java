package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Device events of this project's GATT managers: a ready, b disconnected, c connecting,
 * d disconnecting, e bonded, f bonding failed, g connected, h bonding required, i link lost,
 * j device not supported (closed), k error.
 */
public abstract class c_2 {
    public abstract void a(BluetoothDevice device);
    public abstract void b(BluetoothDevice device);
    public abstract void c(BluetoothDevice device);
    public abstract void d(BluetoothDevice device);
    public abstract void e(BluetoothDevice device);
    public abstract void f(BluetoothDevice device);
    public abstract void g(BluetoothDevice device);
    public abstract void h(BluetoothDevice device);
    public abstract void i(BluetoothDevice device);
    public abstract void j(BluetoothDevice device);
    public abstract void k(BluetoothDevice device, String message);
}
