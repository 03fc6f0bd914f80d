package no.nordicsemi.android.ble;

import callback.DataNotificationListener;

/** Holds the listener told of one characteristic's notifications on a handler. */
public final class w0_2 {
    public final BleManagerHandler b;
    public DataNotificationListener a;

    public w0_2(BleManagerHandler handler) {
        this.b = handler;
    }
}
