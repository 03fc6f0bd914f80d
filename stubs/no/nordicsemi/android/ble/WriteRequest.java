package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

import no.nordicsemi.android.ble.callback.DataSentCallback;

/**
 * Stand-in for the BLE library's write request (a value write, or a notification switch with no
 * data): the characteristic, the bytes, the write type and the listener told of the sent data.
 */
public final class WriteRequest extends Request {
    public final BluetoothGattCharacteristic characteristic;
    public DataSentCallback dataSentCallback;
    public final byte[] data;
    public final int writeType;

    public WriteRequest(Type type, BluetoothGattCharacteristic characteristic) {
        super(type);
        this.characteristic = characteristic;
        this.data = null;
        this.writeType = 0;
    }

    /**
     * The first length bytes of data are written; null data is sent empty.
     */
    public WriteRequest(BluetoothGattCharacteristic characteristic, byte[] data, int length, int writeType) {
        super(Type.WRITE);
        this.characteristic = characteristic;
        this.data = data != null ? Arrays.copyOf(data, length) : new byte[0];
        this.writeType = writeType;
    }
}
