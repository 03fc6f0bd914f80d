package com.xiaomi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

/** A characteristic write, or a notification switch with no data. */
public final class i0_2 extends y_2 {
    public final BluetoothGattCharacteristic characteristic;
    public final byte[] data;
    public final int writeType;

    public i0_2(y_2.a_2 type, BluetoothGattCharacteristic characteristic) {
        super(type);
        this.characteristic = characteristic;
        this.data = null;
        this.writeType = 0;
    }

    /** The first length bytes of data are written; null data is sent empty. */
    public i0_2(BluetoothGattCharacteristic characteristic, byte[] data, int length, int writeType) {
        super(y_2.a_2.WRITE);
        this.characteristic = characteristic;
        this.data = data != null ? Arrays.copyOf(data, length) : new byte[0];
        this.writeType = writeType;
    }
}
