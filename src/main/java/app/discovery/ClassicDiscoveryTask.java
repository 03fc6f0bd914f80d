/*
 * Timer task that restarts classic Bluetooth discovery on the adapter of a BleDiscovery2 during
 * its first four runs, and cancels that object's classicTimer from the fifth run on.
 */
package app.discovery;

import android.bluetooth.BluetoothAdapter;

import com.xiaomi.miconnect.report.reporter.impl.IdmGovernorDiscReporter;

import java.util.TimerTask;

import app.ble3.Logger2;

public final class ClassicDiscoveryTask extends TimerTask {
    public final BleDiscovery2 discovery;

    /**
     * Starts at 1 and is increased after every run, so runs with values 1 to 4 start a discovery
     * and the run with 5 cancels the timer.
     */
    public int attempts = 1;

    public ClassicDiscoveryTask(BleDiscovery2 discovery) {
        this.discovery = discovery;
    }

    @Override
    public final void run() {
        if (attempts < 5) {
            // BT Discovery のスキャンを開始
            Logger2.debug("Discovery", "Start BT Discovery");

            // Needs discovery.adapter to be non-null.
            BluetoothAdapter btAdapter = discovery.adapter;
            // スキャンを一度クリア
            btAdapter.cancelDiscovery();

            // スキャン開始
            boolean started = btAdapter.startDiscovery();
            // A failed start is reported as -1913, but the attempt is still counted.
            if (!started) {
                IdmGovernorDiscReporter reporter = IdmGovernorDiscReporter.getInstance();
                reporter.endDiscovery(1, -1913, 0);
            }
        } else {
            try {
                // Uses the same classicLock as BleDiscovery2.stopBtDiscovery, so both cannot
                // cancel and clear the timer at the same time.
                synchronized (this.discovery.classicLock) {
                    var timer = discovery.classicTimer;
                    if (timer != null) {
                        timer.cancel();
                        discovery.classicTimer = null;
                    }
                }
            } catch (IllegalStateException e) {
                Logger2.error("Discovery", " State: " + e.getMessage());
            } catch (Exception e) {
                var message = " Exception: " + e.getMessage();
                Logger2.error("Discovery", message);
            }
        }

        ++this.attempts;
    }
}
