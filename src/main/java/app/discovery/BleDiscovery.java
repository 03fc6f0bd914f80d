/*
 * Runs a foreground BLE scan filtered to one service UUID for discovery type 64, bounded to 60
 * seconds by a StopBleScanTask on a Timer, and hands each result to a single-thread executor for
 * reporting. Around the scan it tells the shared BackgroundScanManager which apps are covered, so
 * that background hits for them are suppressed. Failures are reported to the discovery reporter
 * with negative codes. timerLock guards the timer field, which startBleScanning, stopBleScan and
 * StopBleScanTask all touch.
 */
package app.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;

import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.constant.XiaomiUuids;
import com.xiaomi.miconnect.report.reporter.impl.IdmGovernorDiscReporter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ble3.Logger2;

public final class BleDiscovery {
    public BluetoothAdapter adapter;
    public MiConnectAdvData advData;
    public BackgroundScanManager backgroundManager;
    public Boolean enabled;
    public EndPointListener recordStore;
    public ExecutorService executor;
    public int lastError;
    public int lastState;
    public BluetoothLeScanner scanner;
    public LeScanCallback scanCallback;
    public Timer timer;
    public IGovernor governor;
    public boolean initialized;
    public boolean stopped;
    public final Object timerLock = new Object();
    public final Object stateLock = new Object();
    public MiConnectListener listenerState = null;
    public BtUtils2 btUtils;
    public boolean supportsHuanji = false;

    public final void startBleScanning() {
        Logger2.info("BleDiscovery", "startBleScanning enter");
        // enabled is set to FALSE in the constructor, so until it becomes TRUE this only reports
        // -1901 and returns.
        if (!enabled.booleanValue()) {
            Logger2.error("BleDiscovery", "in startBleScan. BLE was disabled");
            IdmGovernorDiscReporter.getInstance().endDiscovery(64, -1901, 0);
        } else {
            // Low-latency mode, extended (non-legacy) advertisements and a report delay of 0, so
            // each result is delivered at once rather than batched.
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setLegacy(false).setReportDelay(0L).build();
            ParcelUuid parcelUuid = new ParcelUuid(XiaomiUuids.xiaomiServiceUuid);
            ScanFilter filter = new ScanFilter.Builder().setServiceUuid(parcelUuid).build();
            ArrayList lst = new ArrayList();
            lst.add(filter);
            // Adapter and scanner are looked up again only when no scanner is held yet; a missing
            // adapter or scanner ends the call with -1905 or -1906 and skips the -1910 report.
            if (scanner == null) {
                BackgroundScanManager manager = backgroundManager;
                if (manager != null) {
                    manager.unmarkActivelyScanning(64);
                }
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                this.adapter = adapter;
                if (adapter == null) {
                    Logger2.debug("BleDiscovery", "Fatal error, BluetoothAdapter is null");
                    IdmGovernorDiscReporter.getInstance().endDiscovery(64, -1905, 0);
                    return;
                }
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                this.scanner = scanner;
                if (scanner == null) {
                    Logger2.debug("BleDiscovery", "mBleScanner is null");
                    IdmGovernorDiscReporter.getInstance().endDiscovery(64, -1906, 0);
                    return;
                }
            }
            boolean started = false;
            try {
                BackgroundScanManager managerBeforeStart = backgroundManager;
                if (managerBeforeStart != null) {
                    // Marks are reset before starting and set for advData's apps only after
                    // startScan returns, so a failed start leaves those apps unmarked and their
                    // background hits keep being reported.
                    managerBeforeStart.unmarkActivelyScanning(64);
                }
                if (adapter.getState() == BluetoothAdapter.STATE_ON && scanner != null) {
                    scanner.startScan(lst, settings, scanCallback);
                    BackgroundScanManager managerAfterStart = backgroundManager;
                    if (managerAfterStart != null) {
                        // advData must be set before a start while a background manager exists;
                        // the ids marked here come from it, whereas unmarking uses the list
                        // registered under type 64.
                        managerAfterStart.markActivelyScanning(advData.getApps());
                    }
                    started = true;
                } else {
                    // Each failure inside the try also falls through to the -1910 report below;
                    // for example, Bluetooth off yields -1907 followed by -1910.
                    IdmGovernorDiscReporter.getInstance().endDiscovery(64, -1907, 0);
                }
            } catch (IllegalStateException e) {
                Logger2.error("BleDiscovery", "startBleScanning Exception");
                IdmGovernorDiscReporter.getInstance().endDiscovery(64, -1908, 0);
            } catch (Exception e) {
                Logger2.error("BleDiscovery", "startBleScanning Exception" + e.getMessage());
                IdmGovernorDiscReporter.getInstance().endDiscovery(64, -1909, 0);
            }
            if (started) {
                // Any earlier timer is cancelled, so only the newest scan's 60 000 ms stop task
                // stays pending; a restart within the window pushes the stop back to 60 s from
                // now.
                synchronized (timerLock) {
                    if (timer != null) {
                        timer.cancel();
                    }
                }
                timer = new Timer();
                java.util.TimerTask stopTask = new StopBleScanTask(this);
                synchronized (timerLock) {
                    if (timer != null) {
                        timer.schedule(stopTask, 60000L);
                    }
                }
            } else {
                IdmGovernorDiscReporter.getInstance().endDiscovery(64, -1910, 0);
            }
        }
    }

    public final void stopBleScan() {
        if (!enabled.booleanValue()) {
            Logger2.error("BleDiscovery", "in stopBleScan. BLE was disabled");
        } else {
            // The timer is cancelled and cleared first so that StopBleScanTask does not later run
            // against a scan already stopped here.
            synchronized (timerLock) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
            try {
                BackgroundScanManager manager = backgroundManager;
                if (manager != null) {
                    manager.unmarkActivelyScanning(64);
                }
                if (adapter.getState() == BluetoothAdapter.STATE_ON && scanner != null) {
                    scanner.stopScan(scanCallback);
                }
            } catch (IllegalStateException e) {
                Logger2.error("BleDiscovery", "stopBleScanning Exception");
            } catch (Exception e) {
                Logger2.error("BleDiscovery", "stopBleScanning Exception" + e.getMessage());
            }
        }
    }

    /**
     * Callback for the foreground scan; a failure reports -1911 and goes through stopBleScan to
     * drop the timer and the marks.
     */
    public final class LeScanCallback extends ScanCallback {
        @Override
        public final void onScanFailed(int i) {
            Logger2.error("BleDiscovery", "Scan fail. Error code: " + Integer.valueOf(i).toString());
            IdmGovernorDiscReporter.getInstance().endDiscovery(64, -1911, 0);
            stopBleScan();
        }

        @Override
        public final void onScanResult(int i, ScanResult scanResult) {
            // The lambda reads advData, governor, recordStore and listenerState when the executor
            // runs it, not when the result arrives; the single thread keeps results in arrival
            // order.
            executor.execute(() -> BleDiscovery2.reportScanResult(scanResult, advData, governor, recordStore, listenerState));
        }
    }

    public BleDiscovery(@NonNull Context context) {
        this.enabled = Boolean.FALSE;
        Logger2.debug("BleDiscovery", "init enter, mIsInitiated=" + initialized);
        // initialized is false on every new instance, so this block runs. It becomes true only
        // when a default adapter exists; a missing scanner still counts as initialized and is
        // retried in startBleScanning.
        if (!initialized) {
            this.supportsHuanji = BtUtils2.getBluetoothSupportHuanji(context);
            this.recordStore = EndPointListener.InstanceHolder.INSTANCE;
            this.executor = Executors.newSingleThreadExecutor();
            this.scanCallback = new LeScanCallback();
            // May be null on device type 5; each use of backgroundManager in this class and in
            // StopBleScanTask checks for null first.
            BackgroundScanManager instance = BackgroundScanManager.getInstance(context);
            this.backgroundManager = instance;
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            this.adapter = defaultAdapter;
            if (defaultAdapter == null) {
                Logger2.debug("BleDiscovery", "init enter, mBluetoothAdapter null");
                return;
            }
            BluetoothLeScanner bleScanner = defaultAdapter.getBluetoothLeScanner();
            this.scanner = bleScanner;
            if (bleScanner == null) {
                Logger2.debug("BleDiscovery", "mBleScanner is null");
            }
            this.btUtils = BtUtils2.getInstance();
            this.initialized = true;
            this.stopped = false;
        }
    }
}
