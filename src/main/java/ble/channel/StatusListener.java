/*
 * Single-method listener taking an int; NtruKeyGenerator delivers data only on zero.
 */
package ble.channel;

public interface StatusListener {
    void onStatus(int mask);
}
