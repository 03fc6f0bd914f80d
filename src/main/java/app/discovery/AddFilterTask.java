/*
 * Runnable that adds a background-scan app filter for the given app ids through the owner's BLE
 * proxy, with mode 3 and the flag true; it does nothing while the owner has no proxy yet.
 */
package app.discovery;

import com.xiaomi.continuity.proxy.BluetoothLeManager;

public final class AddFilterTask implements java.lang.Runnable {
    public final BackgroundScanManager owner;
    public final int[] appIds;
    public final boolean enabled;
    public final int scanMode;

    public AddFilterTask(BackgroundScanManager manager, int[] ids) {
        this.owner = manager;
        this.scanMode = 3;
        this.appIds = ids;
        this.enabled = true;
    }

    @Override
    public final void run() {
        BluetoothLeManager leManager = owner.leManager;
        if (leManager != null) {
            leManager.addBgScanAppFilter(scanMode, appIds, enabled);
        }
    }
}
