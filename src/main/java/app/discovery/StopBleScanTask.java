/*
 * TimerTask scheduled by BleDiscovery.startBleScanning to end a foreground BLE scan. It clears the
 * actively-scanning marks for disc type 64, stops the scan if Bluetooth is on, then cancels and
 * clears the owner's timer.
 */
package app.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;

import java.util.Timer;

import app.ble3.Logger2;

public final class StopBleScanTask extends java.util.TimerTask {
    public final BleDiscovery owner;

    public StopBleScanTask(BleDiscovery discovery) {
        this.owner = discovery;
    }

    @Override
    public final void run() {
        Logger2.debug("BleDiscovery", "Stop BLE Discovery");
        try {
            BackgroundScanManager backgroundManager = owner.backgroundManager;
            if (backgroundManager != null) {
                backgroundManager.unmarkActivelyScanning(64);
            }
            if (owner.adapter.getState() == BluetoothAdapter.STATE_ON) {
                BluetoothLeScanner scanner = owner.scanner;
                if (scanner != null) {
                    scanner.stopScan(owner.scanCallback);
                }
            }
        } catch (IllegalStateException e2) {
            Logger2.error("BleDiscovery", "stopBleScanning Exception");
        } catch (Exception e) {
            Logger2.error("BleDiscovery", "stopBleScanning Exception" + e.getMessage());
        }

        // Calling Timer.cancel from inside one of the timer's own tasks lets this run finish and
        // discards the timer; nulling the field under timerLock tells later start and stop calls
        // there is nothing to cancel.
        synchronized (owner.timerLock) {
            Timer timer = owner.timer;
            if (timer != null) {
                timer.cancel();
                owner.timer = null;
            }
        }
    }
}
