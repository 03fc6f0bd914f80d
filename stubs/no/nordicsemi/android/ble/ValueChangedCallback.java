package no.nordicsemi.android.ble;

import callback.DataNotificationListener;

/**
 * Stand-in for the BLE library's value-changed callback: holds the listener told of one
 * characteristic's notifications on a handler.
 */
public final class ValueChangedCallback {
    public final BleManagerHandler requestHandler;
    public DataNotificationListener valueCallback;

    public ValueChangedCallback(BleManagerHandler handler) {
        this.requestHandler = handler;
    }
}
