package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

import no.nordicsemi.android.ble.callback.DataSentCallback;

/**
 * A write to a characteristic (a value write, or a notification switch with no data): the
 * characteristic, the bytes, the write type and the listener told of the sent data.
 */
public final class y0_2 extends m0_2 {
    public final BluetoothGattCharacteristic k;
    public DataSentCallback l;
    public final byte[] m;
    public final int n;

    public y0_2(a_2 type, BluetoothGattCharacteristic characteristic) {
        super(type);
        this.k = characteristic;
        this.m = null;
        this.n = 0;
    }

    /**
     * The first length bytes of data are written; null data is sent empty.
     */
    public y0_2(BluetoothGattCharacteristic characteristic, byte[] data, int length, int writeType) {
        super(a_2.WRITE);
        this.k = characteristic;
        this.m = data != null ? Arrays.copyOf(data, length) : new byte[0];
        this.n = writeType;
    }
}
