/*
 * Holds the state of a classic Bluetooth discovery kept apart from BleDiscovery2: the default
 * adapter, a timer, the shared EndPointListener store and a single-thread executor. BtReceiver
 * hands each broadcast to that executor as a BtDiscoveryIntentTask of type 2, so intents are
 * handled one at a time away from the receiving thread. stopBtDiscovery cancels the timer under
 * lock and then cancels the adapter's discovery.
 */
package app.discovery;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MiConnectListener;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ble3.Logger2;

public final class BtDiscovery {

    public IGovernor governor;

    public final Context context;

    /**
     * Guards timer in stopBtDiscovery.
     */
    public final Object lock;

    public final BtReceiver receiver;
    public final com.xiaomi.mi_connect_service.bt.BtUtils2 btUtils;

    /**
     * Null when the device has no Bluetooth adapter; stopBtDiscovery then returns without doing
     * anything.
     */
    public final BluetoothAdapter adapter;

    public Timer timer;

    /**
     * The same singleton store that BleDiscovery2 uses.
     */
    public final EndPointListener store;

    public final ExecutorService executor;
    public MiConnectAdvData advData;
    public final Object timerLock;

    public int scanCount;

    public int errorCount;

    public MiConnectListener callback;

    /**
     * False at construction; stopBtDiscovery returns early while it stays false.
     */
    public Boolean enabled = false;

    public boolean discovering;

    public boolean started;

    public BtDiscovery(Context context) {
        lock = new Object();
        timerLock = new Object();
        receiver = new BtReceiver();
        this.context = context;
        this.scanCount = 0;
        this.errorCount = 0;
        this.discovering = false;
        this.started = false;
        this.store = EndPointListener.InstanceHolder.INSTANCE;
        this.executor = Executors.newSingleThreadExecutor();
        this.btUtils = com.xiaomi.mi_connect_service.bt.BtUtils2.getInstance();
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        this.adapter = defaultAdapter;
        if (defaultAdapter == null) {
            Logger2.error("BtDiscovery", "Fatal error, BluetoothAdapter is null");
        }
    }

    /**
     * The timer is cancelled and cleared under lock before the adapter's discovery is cancelled; a
     * false result from cancelDiscovery is only logged.
     */
    public final void stopBtDiscovery() {
        if (!enabled) {
            Logger2.error("BtDiscovery", "stopBtDiscovery. Governor was disabled");
            return;
        }
        if (this.adapter == null) {
            return;
        }
        synchronized (lock) {
            Timer timer = this.timer;
            if (timer != null) {
                timer.cancel();
                this.timer = null;
            }
        }
        if (!this.adapter.cancelDiscovery()) {
            Logger2.error("BtDiscovery", "classicBT cancelDiscovery return false");
        }
    }

    /**
     * Queues each intent on the executor, with this receiver as the task's source so the task can
     * reach the outer BtDiscovery.
     */
    public final class BtReceiver extends BroadcastReceiver {
        public final BtDiscovery btDiscovery = BtDiscovery.this;

        @Override // android.content.BroadcastReceiver
        public final void onReceive(Context context, Intent intent) {
            executor.execute(new com.xiaomi.continuity.proxy.BtDiscoveryIntentTask(this, intent, 2));
        }
    }
}
