package com.xiaomi.android.ble.data;

/** The bytes of a read or notified value. */
public final class Data {
    public final byte[] value;

    public Data(byte[] value) {
        this.value = value;
    }
}
