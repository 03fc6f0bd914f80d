package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

/**
 * A GATT manager of this project: b runs its requests, c gets the device events, m(priority,
 * message) logs. a(gatt) hands on the gatt once its services are known (null when the link is
 * gone).
 */
public abstract class b_2 {
    public final Context a;
    public final BleManagerHandler b;
    public BleManagerCallbacks c;

    public b_2(Context context) {
        this.a = context;
        this.b = new BleManagerHandler(this);
    }

    public abstract void m(int priority, String message);

    public void a(BluetoothGatt gatt) {
    }

    public void close() {
        b.close();
    }

    /** Base of the manager's gatt callbacks; reset() runs when the link state is cleared. */
    public class b_3 {
        public void reset() {
        }
    }
}
