package app.ble.miui;

import com.xiaomi.android.ble.MIUIBleManager;

public final class ManagerConnection extends MIUIBleManager<no.nordicsemi.android.ble.BleManagerCallbacks>.d_2 {
        public final GattManager gattManager;

        public ManagerConnection(GattManager gattManager) {
            // The qualified super call makes gattManager the enclosing manager of this inner d_2
            // instance.
            gattManager.super();
            this.gattManager = gattManager;
        }
    }
