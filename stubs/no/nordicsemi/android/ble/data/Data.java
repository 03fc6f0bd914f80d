package no.nordicsemi.android.ble.data;

/**
 * Stand-in for the BLE library's data holder (the real Nordic library is not on the class path,
 * see BleManagerHandler): a holds the bytes of a read or notified value.
 */
public final class Data {
    public final byte[] a;

    public Data(byte[] value) {
        this.a = value;
    }
}
