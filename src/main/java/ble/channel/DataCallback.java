/*
 * Callback taking a byte payload plus a one-byte flags value.
 */
package ble.channel;

public interface DataCallback {
    void onData(byte[] data, byte flags);
}
