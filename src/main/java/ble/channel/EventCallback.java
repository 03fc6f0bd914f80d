/*
 * Callback taking any number of untyped event arguments at once.
 */
package ble.channel;

public interface EventCallback {
    void onEvent(Object... data);
}
