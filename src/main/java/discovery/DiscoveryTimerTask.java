package discovery;

import android.bluetooth.BluetoothAdapter;

import java.util.Timer;
import java.util.TimerTask;

import app.ble3.Logger2;
import app.discovery.BtDiscovery;
import com.xiaomi.miconnect.report.reporter.impl.IdmGovernorDiscReporter;

/**
 * Repeating task of the classic discovery: runs 1 to 4 restart the adapter's discovery, from run 5
 * on it cancels the discovery timer, which also ends this task.
 */
public final class DiscoveryTimerTask extends TimerTask {
    public final BtDiscovery discovery;
    public int attempts = 1;

    public DiscoveryTimerTask(BtDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public final void run() {
        if (attempts < 5) {
            Logger2.debug("BtDiscovery", "Start BT Discovery");
            BluetoothAdapter adapter = discovery.adapter;
            adapter.cancelDiscovery();
            if (!adapter.startDiscovery()) {
                IdmGovernorDiscReporter.getInstance().endDiscovery(128, -1913, 0);
            }
        } else {
            synchronized (discovery.timerLock) {
                Timer timer = discovery.timer;
                if (timer != null) {
                    timer.cancel();
                    discovery.timer = null;
                }
            }
        }
        attempts++;
    }
}
