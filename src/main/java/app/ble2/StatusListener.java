/*
 * Receives status codes with messages; the close notification defaults to doing nothing.
 */
package app.ble2;

public interface StatusListener {
    default void onClosed() {}

    void onStatus(int code, String msg);
}
