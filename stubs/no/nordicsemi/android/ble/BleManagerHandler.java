package no.nordicsemi.android.ble;

/**
 * Stand-in for the request handler of the BLE library as this code base repackages it (the real
 * Nordic 2.7.5 class lacks the members called here, so that library is not on the class path).
 * Holds only what callers use: c_2 runs one device event on the device callbacks.
 */
public abstract class BleManagerHandler {
    public interface c_2 {
        void b(no.nordicsemi.android.ble.c_2 callbacks);
    }
}
