package no.nordicsemi.android.ble.data;

/**
 * Stand-in for the BLE library's data holder (the real Nordic library is not on the class path,
 * see BleManagerHandler): getValue() gives the bytes of a read or notified value.
 */
public final class Data {
    private final byte[] mValue;

    public Data(byte[] value) {
        this.mValue = value;
    }

    public byte[] getValue() {
        return mValue;
    }
}
