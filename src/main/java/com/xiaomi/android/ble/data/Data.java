package com.xiaomi.android.ble.data;

/** The bytes of a read or notified value. */
public final class Data {
    public final byte[] a;

    public Data(byte[] value) {
        this.a = value;
    }
}
