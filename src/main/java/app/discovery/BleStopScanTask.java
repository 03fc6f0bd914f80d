/*
 * Stops the BLE scan when the 60-second timer set by BleDiscovery2.startBleScanning fires, working
 * directly on that object's fields.
 */
package app.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;

import java.util.TimerTask;

import app.ble3.Logger2;

public final class BleStopScanTask extends TimerTask {
    public final BleDiscovery2 discovery;

    public BleStopScanTask(BleDiscovery2 discovery) {
        super();
        this.discovery = discovery;
    }

    /**
     * Does the same steps as stopBleScanning, but without the enabled check, and it stops the scan
     * before clearing bleTimer under bleLock; cancelling the timer from its own task lets this run
     * finish and ends that timer's thread.
     */
    @Override
    public final void run() {
        Logger2.debug("Discovery", "Stop BLE Discovery");
        try {
            BackgroundScanManager monitor = discovery.monitor;
            if (monitor != null) {
                monitor.unmarkActivelyScanning(1);
            }
            if (discovery.adapter.getState() == BluetoothAdapter.STATE_ON) {
                BluetoothLeScanner scanner = discovery.bleScanner;
                if (scanner != null) {
                    // Must be the same scanCallback instance that startScan was given, or the scan
                    // keeps running.
                    scanner.stopScan(discovery.scanCallback);
                }
            }
            synchronized (discovery.bleLock) {
                if (discovery.bleTimer != null) {
                    discovery.bleTimer.cancel();
                    discovery.bleTimer = null;
                }
            }
        } catch (IllegalStateException e) {
            Logger2.error("Discovery", "stopBleScanning Exception");
        } catch (Exception e2) {
            Logger2.error("Discovery", "stopBleScanning Exception" + e2.getMessage());
        }
    }
}
