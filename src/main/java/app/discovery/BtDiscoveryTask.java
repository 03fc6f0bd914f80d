/*
 * TimerTask that restarts classic Bluetooth discovery on each tick and, once it has run four
 * times, cancels and clears the owner's timer on the fifth tick.
 */
package app.discovery;

import com.xiaomi.miconnect.report.reporter.impl.IdmGovernorDiscReporter;

import app.ble3.Logger2;

public final class BtDiscoveryTask extends java.util.TimerTask {
    public final BtDiscovery owner;
    public int runCount = 1;

    public BtDiscoveryTask(BtDiscovery discovery) {
        this.owner = discovery;
    }

    @Override
    public final void run() {
        // runCount starts at 1, so ticks 1 to 4 start discovery and tick 5 stops the timer; a
        // failed start is reported under discovery type 128.
        if (runCount < 5) {
            Logger2.debug("BtDiscovery", "Start BT Discovery");
            owner.adapter.cancelDiscovery();
            boolean result = owner.adapter.startDiscovery();
            if (!result) {
                IdmGovernorDiscReporter.getInstance().endDiscovery(128, -1913, 0);
            }
        } else {
            synchronized (owner.lock) {
                if (owner.timer != null) {
                    owner.timer.cancel();
                    owner.timer = null;
                }
            }
        }
        runCount++;
    }
}
