/*
 * Callback interface that delivers one integer code to its implementer.
 */
package app.ble2;

public interface CodeListener {
    void onCode(int code);
}
