package app.ble.miui;

import com.xiaomi.android.ble.MIUIBleManager;

public final class ManagerConnection extends MIUIBleManager<no.nordicsemi.android.ble.BleManagerCallbacks>.GattCallback {
        public final GattManager gattManager;

        public ManagerConnection(GattManager gattManager) {
            // The qualified super call makes gattManager the enclosing manager of this inner GattCallback
            // instance.
            gattManager.super();
            this.gattManager = gattManager;
        }
    }
