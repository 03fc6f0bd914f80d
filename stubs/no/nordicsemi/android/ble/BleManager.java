package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

/**
 * Stand-in for the BLE library's manager (the real Nordic library is not on the class path, see
 * BleManagerHandler), the base of this project's GATT managers: requestHandler runs its requests,
 * callbacks gets the device events, log(priority, message) logs. setGatt(gatt) hands on the gatt
 * once its services are known (null when the link is gone).
 */
public abstract class BleManager {
    public final Context context;
    public final BleManagerHandler requestHandler;
    public BleManagerCallbacks callbacks;

    public BleManager(Context context) {
        this.context = context;
        this.requestHandler = new BleManagerHandler(this);
    }

    public abstract void log(int priority, String message);

    public void setGatt(BluetoothGatt gatt) {
    }

    public void close() {
        requestHandler.close();
    }

    /** Base of the manager's gatt callbacks; reset() runs when the link state is cleared. */
    public class BleManagerGattCallback {
        public void reset() {
        }
    }
}
