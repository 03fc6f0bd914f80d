/*
 * Plain mutable holder for one Bluetooth event's fields, from connection state and UUIDs to MTU,
 * RSSI and payload, with a toString for logging.
 */
package app.ble.miui;

import android.bluetooth.BluetoothDevice;

import codec.HexUtil;

public final class SinglePacketData {
    public BluetoothDevice device;
    public int status;
    public int newState;
    /**
     * UUIDs are kept as strings, so they print as given with no conversion.
     */
    public String serviceUuid;
    public String characteristicUuid;
    public int mtu;
    public int rssi;
    public byte[] data;
    /**
     * No field is set by this class; each keeps its Java default until a caller assigns it.
     */
    public long time;

    @Override
    public final String toString() {
        // services is always printed as null because the class has no such field. data is
        // formatted through HexUtil.toHex.
        return "SinglePacketData{" +
                "device=" + device +
                ", status=" + status +
                ", newState=" + newState +
                ", serviceUuid='" + serviceUuid + '\'' +
                ", characteristicUuid='" + characteristicUuid + '\'' +
                ", services=" + null +
                ", mtu=" + mtu +
                ", rssi=" + rssi +
                ", data=" + HexUtil.toHex(data) +
                ", time=" + time +
                '}';
    }
}
