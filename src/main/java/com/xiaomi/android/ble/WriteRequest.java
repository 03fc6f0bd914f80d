package com.xiaomi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

/** A characteristic write, or a notification switch with no data. */
public final class WriteRequest extends Request {
    public final BluetoothGattCharacteristic characteristic;
    public final byte[] data;
    public final int writeType;

    public WriteRequest(Request.Type type, BluetoothGattCharacteristic characteristic) {
        super(type);
        this.characteristic = characteristic;
        this.data = null;
        this.writeType = 0;
    }

    /** The first length bytes of data are written; null data is sent empty. */
    public WriteRequest(BluetoothGattCharacteristic characteristic, byte[] data, int length, int writeType) {
        super(Request.Type.WRITE);
        this.characteristic = characteristic;
        this.data = data != null ? Arrays.copyOf(data, length) : new byte[0];
        this.writeType = writeType;
    }
}
