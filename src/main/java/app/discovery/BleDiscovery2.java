/*
 * Runs a time-limited BLE scan for advertisements carrying one service UUID and turns matching
 * ones into EndPoint objects for a MiConnectListener. startBleScanning needs enabled, a callback
 * and advData; it starts the scan with the shared scanCallback and schedules a BleStopScanTask 60
 * seconds later, while stopBleScanning and that task cancel the timer and stop the scan. Scan
 * results and ClassicReceiver broadcasts are queued on one single-thread executor, so each is
 * handled on that thread in arrival order. Both paths end in the shared EndPointListener store and
 * the listener's onEndpointFound, and failures are reported to IdmGovernorDiscReporter with
 * distinct negative codes.
 */
package app.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.proxy.BluetoothLeManagerService;
import com.xiaomi.mi_connect_service.DiscoveryManager;
import com.xiaomi.mi_connect_service.DistanceCalculator;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.bt.BtGovernor;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.XiaomiUuids;
import com.xiaomi.miconnect.report.reporter.impl.IdmGovernorDiscReporter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ble3.Logger2;

public final class BleDiscovery2 {
    public final BluetoothAdapter adapter;
    public final Context context;
    /**
     * Taken from the adapter in the constructor and fetched again by startBleScanning while still
     * null; getBluetoothLeScanner gives null while Bluetooth is off, so this can be null after
     * construction.
     */
    public BluetoothLeScanner bleScanner;
    /**
     * Pending stop timer for the current scan; it is cleared under bleLock and replaced on each
     * successful start, so this object keeps at most one stop task scheduled.
     */
    public Timer bleTimer;
    /**
     * Our own advertisement: its apps are the set a remote record must share to be reported, and
     * the start path reads them for error reports and markActivelyScanning, so it must be set
     * before startBleScanning.
     */
    public MiConnectAdvData advData;
    public int restartCount;
    public int stopScanCount;
    public final EndPointListener store;
    public final com.xiaomi.mi_connect_service.bt.BtUtils2 btManager;
    /**
     * Single thread, so scan results and broadcasts are processed one at a time in the order they
     * were posted, away from the thread that delivered them.
     */
    public final ExecutorService executor;
    /**
     * Value 2 is ScanSettings.SCAN_MODE_LOW_LATENCY.
     */
    public final int scanMode;
    /**
     * Guards bleTimer against concurrent start, stop and the timer's own BleStopScanTask.
     */
    public final Object bleLock;
    public Timer classicTimer;
    /**
     * One instance for the object's lifetime, because stopScan only stops the scan started with
     * the same callback object.
     */
    public final BleScanCallback scanCallback;
    /**
     * startBleScanning refuses to start while this is null; it is cast to
     * DiscoveryManager.DiscoveryListener2 when results are reported, so any listener set here must
     * be of that type.
     */
    public MiConnectListener callback;
    public boolean classicRunning;
    public boolean bleRunning;
    /**
     * Guards classicTimer, which is shared with ClassicDiscoveryTask and stopBtDiscovery.
     */
    public final Object classicLock;
    public final BackgroundScanManager monitor;
    public final ClassicReceiver classicReceiver;
    /**
     * False at construction; startBleScanning, stopBleScanning and stopBtDiscovery all return
     * early while it is false.
     */
    public Boolean enabled;
    /**
     * Gates the verbose EIR logging in DiscoveryEventRunnable; it is final and set to false here.
     */
    public final Boolean debugLog;
    public final Object sync;
    public boolean huanjiSupported;
    public final BtGovernor governor;

    public BleDiscovery2(@NonNull Context context, BtGovernor governor) {
        this.bleLock = new Object();
        this.scanMode = 2;
        this.callback = null;
        this.classicRunning = false;
        this.bleRunning = false;
        this.classicLock = new Object();
        this.classicReceiver = new ClassicReceiver();
        this.enabled = false;
        this.debugLog = false;
        this.sync = new Object();
        this.huanjiSupported = false;
        Logger2.info("Discovery", " BleDiscovery Consturctor, dev.1.2.0");
        this.governor = governor;

        this.executor = Executors.newSingleThreadExecutor();

        this.scanCallback = new BleScanCallback();
        this.monitor = BackgroundScanManager.getInstance(context);
        Logger2.debug("Discovery", "scan mode=2");

        this.context = context;
        this.restartCount = 0;
        this.stopScanCount = 0;
        this.classicRunning = false;
        this.bleRunning = false;

        // The same singleton store used by the classic path, so BLE and classic hits of one device
        // meet in one place.
        this.store = EndPointListener.InstanceHolder.INSTANCE;

        this.btManager = com.xiaomi.mi_connect_service.bt.BtUtils2.getInstance();
        this.huanjiSupported = com.xiaomi.mi_connect_service.bt.BtUtils2.getBluetoothSupportHuanji(context);


        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        this.adapter = defaultAdapter;
        // With no adapter the scanner stays null, and startBleScanning later fails with its
        // adapter-null report.
        if (this.adapter == null) {
            Logger2.error("Discovery", "Fatal error, BluetoothAdapter is null");
        } else {
            this.bleScanner = this.adapter.getBluetoothLeScanner();
        }
    }

    /**
     * Returns 0 once the scan has started and the stop timer is scheduled, and -1 otherwise; every
     * -1 path reports a negative code first, and the two missing-scanner paths also call
     * onDiscoveryResult with START_DISCOVERY_ERROR.
     */
    public final int startBleScanning() {
        Logger2.debug("Discovery", "startBleScanning enter");
        // Checked before the callback, so with both missing only -1901 is reported.
        if (!this.enabled) {
            Logger2.error("Discovery", "in startBleScan. BLE was disabled");
            IdmGovernorDiscReporter reporter = IdmGovernorDiscReporter.getInstance();
            reporter.endDiscovery(1, -1901, 0);
            return -1;
        } else if (this.callback == null) {
            Logger2.error("Discovery", "mCallback is null");
            IdmGovernorDiscReporter reporter = IdmGovernorDiscReporter.getInstance();
            reporter.endDiscovery(1, -1902, 0);
            return -1;
        }

        // BLE スキャン設定
        ScanSettings settings = (new ScanSettings.Builder())
                .setScanMode(this.scanMode)
                .setLegacy(false)
                .setReportDelay(0L)
                .build();

        // Xiaomi のサービスUUIDでフィルタ
        ParcelUuid uuid = new ParcelUuid(XiaomiUuids.xiaomiServiceUuid);
        // Only advertisements with this service UUID reach scanCallback; the settings disable
        // legacy-only scanning so extended advertisements are reported too, and report delay 0
        // delivers each result at once instead of batching.
        ScanFilter filter = (new ScanFilter.Builder()).setServiceUuid(uuid).build();
        ArrayList<ScanFilter> filters = new ArrayList<>();
        filters.add(filter);

        // ==============================================
        //  BLE Scannerがないとき
        // ==============================================
        if (this.bleScanner == null) {
            // The active-scan mark is cleared before trying to get a scanner, so a failure below
            // leaves it unmarked.
            BackgroundScanManager monitor = this.monitor;
            if (monitor != null) {
                monitor.unmarkActivelyScanning(1);
            }

            BluetoothAdapter adapter = this.adapter;
            if (adapter == null) {
                Logger2.error("Discovery", "mBluetoothAdapter is null");
                IdmGovernorDiscReporter reporter = IdmGovernorDiscReporter.getInstance();
                reporter.endDiscovery(1, -1905, 0);
                MiConnectListener listener = this.callback;
                // Reads advData, so advData must already be set even on this failure path.
                int[] apps = this.advData.getApps();
                int code = ResultCode.START_DISCOVERY_ERROR.getCode();
                ((DiscoveryManager.DiscoveryListener2) listener).onDiscoveryResult(1, code, apps);
                return -1;
            }

            // 隠しAPI getLeState でLE状態を取得
            int leState = 10;
            try {
                // getLeState is called by reflection; if any of the three caught exceptions
                // occurs, leState keeps its initial value, and the value is only used in the log
                // message below.
                leState = (Integer) adapter.getClass().getMethod("getLeState").invoke(adapter);
                Logger2.debug("Discovery", "getLeState ret is " + leState);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            // Retried here because Bluetooth may have come on since the constructor ran.
            this.bleScanner = this.adapter.getBluetoothLeScanner();
            if (this.bleScanner == null) {
                Logger2.error("Discovery", text.StringFormatter.appendInt(leState, "mBleScanner is still null,Bluetooth state: "));
                IdmGovernorDiscReporter reporter = IdmGovernorDiscReporter.getInstance();
                reporter.endDiscovery(1, -1906, 0);
                MiConnectListener listener = this.callback;
                int[] apps = this.advData.getApps();
                int code = ResultCode.START_DISCOVERY_ERROR.getCode();
                ((DiscoveryManager.DiscoveryListener2) listener).onDiscoveryResult(1, code, apps);
                return -1;
            }

        }

        // ==============================================
        // BleScannerが存在するとき
        // ==============================================
        boolean failed = false;

        // Every failure inside this block sets failed, so the report after it adds -1910 on top of
        // the specific code; for example, an adapter that is not ON reports -1907, then -1910, and
        // returns -1.
        try {
            BackgroundScanManager monitor = this.monitor;
            if (monitor != null) {
                monitor.unmarkActivelyScanning(1);
            }

            // BTON かつ NULLでない
            BluetoothLeScanner scanner;
            // The scanner is read into a local only when the adapter is ON, so startScan is called
            // only with a non-null scanner on a powered adapter.
            if (this.adapter.getState() == BluetoothAdapter.STATE_ON && (scanner = this.bleScanner) != null) {
                // ここで、スキャンが開始される
                scanner.startScan(filters, settings, this.scanCallback);

                // Marked only after startScan returned, using the apps of our own advertisement.
                BackgroundScanManager activeMonitor = this.monitor;
                if (activeMonitor != null) {
                    activeMonitor.markActivelyScanning(this.advData.getApps());
                }
            } else {
                IdmGovernorDiscReporter reporter = IdmGovernorDiscReporter.getInstance();
                reporter.endDiscovery(1, -1907, 0);
                failed = true;
            }
        } catch (IllegalStateException e) {
            Logger2.error("Discovery", "startScan Exception");
            IdmGovernorDiscReporter reporter = IdmGovernorDiscReporter.getInstance();
            reporter.endDiscovery(1, -1908, 0);
            failed = true;
        } catch (Exception e) {
            String message = "startScan Exception" + e.getMessage();
            Logger2.error("Discovery", message);
            IdmGovernorDiscReporter reporter = IdmGovernorDiscReporter.getInstance();
            reporter.endDiscovery(1, -1909, 0);
            failed = true;
        }

        if (failed) {
            IdmGovernorDiscReporter reporter = IdmGovernorDiscReporter.getInstance();
            reporter.endDiscovery(1, -1910, 0);
            return -1;
        }

        // 60秒タイマーを設定して、スキャン停止タスクをスケジュールする
        Timer oldTimer = this.bleTimer;
        // Cancelling the previous timer drops its pending stop task, so a restart gives a full 60
        // seconds from the latest start.
        if (oldTimer != null) {
            oldTimer.cancel();
        }
        // A cancelled Timer cannot schedule new tasks, so a fresh one is created on every start.
        this.bleTimer = new Timer();
        BleStopScanTask stopTask = new BleStopScanTask(this);
        // Null check inside the lock because stopBleScanning or BleStopScanTask may clear bleTimer
        // under bleLock between its creation and this point.
        synchronized (this.bleLock) {
            Timer timer = this.bleTimer;
            if (timer != null) {
                timer.schedule(stopTask, 60000L);
            }
        }

        return 0;
    }

    /**
     * Cancels the stop timer first, so a pending BleStopScanTask cannot run after this, then
     * clears the active-scan mark and stops the scan; exceptions are only logged and nothing is
     * reported to the callback.
     */
    public final void stopBleScanning() {
        if (!this.enabled) {
            Logger2.error("Discovery", "in stopBleScan. BLE was disabled");
            return;
        }

        Logger2.info("Discovery", "stopBleScanning enter,mStopScanCount=" + this.stopScanCount);

        try {
            synchronized (this.bleLock) {
                if (this.bleTimer != null) {
                    this.bleTimer.cancel();
                    this.bleTimer = null;
                }
            }

            BackgroundScanManager monitor = this.monitor;
            if (monitor != null) {
                monitor.unmarkActivelyScanning(1);
            }

            // stopScan is skipped when the adapter is not ON or no scanner was ever obtained.
            if (this.adapter.getState() == BluetoothAdapter.STATE_ON && this.bleScanner != null) {
                this.bleScanner.stopScan(this.scanCallback);
            }

        } catch (IllegalStateException e) {
            Logger2.error("Discovery", "stopBleScanning Exception");
        } catch (Exception e) {
            Logger2.error("Discovery", "stopBleScanning Exception" + e.getMessage());
        }

    }

    /**
     * Cancels classicTimer under classicLock so ClassicDiscoveryTask stops being run, then cancels
     * any ongoing adapter discovery.
     */
    public final void stopBtDiscovery() {
        if (!this.enabled) {
            Logger2.error("Discovery", "stopBtDiscovery. Governor was disabled");
            return;
        }

        if (this.adapter == null) {
            return;
        }

        try {
            synchronized (this.classicLock) {
                if (this.classicTimer != null) {
                    this.classicTimer.cancel();
                    this.classicTimer = null;
                }
            }

            // A false return is only logged; the method has no return value to pass it on.
            if (!this.adapter.cancelDiscovery()) {
                Logger2.error("Discovery", "classicBT cancelDiscovery return false");
            } else if (this.debugLog) {
                Logger2.debug("Discovery", "classicBT cancelDiscovery enter");
            }
        } catch (IllegalStateException e) {
            Logger2.error("Discovery", " State: " + e.getMessage());
        }

    }

    /**
     * Does no work in onReceive; it posts a type 0 DiscoveryEventRunnable carrying the intent, and
     * that runnable reaches this object's state through owner.
     */
    public final class ClassicReceiver extends BroadcastReceiver {
        // 受信処理から外側のインスタンスを参照するため
        final BleDiscovery2 owner = BleDiscovery2.this;

        @Override // android.content.BroadcastReceiver
        public final void onReceive(Context context, Intent intent) {
            executor.execute(new DiscoveryEventRunnable(this, intent, 0));
        }
    }

    public final class BleScanCallback extends ScanCallback {
        final BleDiscovery2 owner = BleDiscovery2.this;

        /**
         * Reports -1911 and calls stopBleScanning, which also cancels the 60-second timer; that
         * call does nothing while enabled is false.
         */
        @Override
        public final void onScanFailed(int errorCode) {
            Logger2.error("Discovery", "Scan fail. Error code: " + Integer.valueOf(errorCode).toString());
            IdmGovernorDiscReporter reporter = IdmGovernorDiscReporter.getInstance();
            reporter.endDiscovery(1, -1911, 0);
            stopBleScanning();
        }

        @Override
        public final void onScanResult(int callbackType, ScanResult result) {
            // Queued on the same executor as ClassicReceiver events, so BLE and classic hits are
            // never processed at the same time.
            executor.execute(new ScanResultHandler(this, result, callbackType));
        }

        /**
         * Reads the owner's advData, governor, store and callback when the queued task runs, not
         * when the result arrived, so later changes to them apply to results still waiting.
         */
        public static void handleScanResult(BleScanCallback callback, ScanResult result, int callbackType) {
            BleDiscovery2 owner = callback.owner;
            reportScanResult(result, owner.advData, owner.governor, owner.store, owner.callback);
        }
    }

    /**
     * A BLE hit of either discovery, read as the classic EIR branch of DiscoveryEventRunnable reads
     * its data: a MiConnect record that shares an app with our own advertisement becomes a BLE
     * EndPoint, kept in the store and reported to the listener.
     */
    public static void reportScanResult(ScanResult result, MiConnectAdvData own, IGovernor governor, EndPointListener store, MiConnectListener callback) {
        // A missing scan record, or bytes that toAdvData cannot turn into MiConnectAdvData, ends
        // processing with no report.
        ScanRecord record = result.getScanRecord();
        MiConnectAdvData advData = record == null ? null : BluetoothLeManagerService.toAdvData(record.getBytes());
        // Without our own advertisement there is no app set to match, so the hit is dropped.
        if (advData == null || own == null) {
            return;
        }
        // Only apps present in both lists count; for example, remote {1,3} and own {3,4} give {3},
        // and an empty result drops the hit.
        int[] matchedApps = BtUtils2.intersect(advData.getApps(), own.getApps());
        if (matchedApps.length == 0) {
            return;
        }
        EndPoint endPoint = new EndPoint(AppDiscTypeEnum.BLE);
        endPoint.name = advData.getName();
        endPoint.completeName = advData.isCompleteName();
        endPoint.setIdHash(advData.getIdHash());
        endPoint.setIdHashOffset(advData.getIdHashOffset());
        endPoint.setExtraHash(advData.getUidHash());
        endPoint.deviceType = advData.getDeviceType();
        endPoint.setGovernor(governor);
        endPoint.bleDevice = result.getDevice();
        // The RSSI is kept as rawDistance and also converted by DistanceCalculator into the
        // distance field.
        endPoint.rawDistance = result.getRssi();
        endPoint.versionMajor = advData.getVersionMajor();
        endPoint.versionMinor = advData.getVersionMinor();
        endPoint.securityMode = advData.getSecurityMode();
        endPoint.distance = DistanceCalculator.rssiToDistance(endPoint.rawDistance);
        if (store != null) {
            // The lookup and the start or restart run under the store's lock, so another thread
            // holding that lock cannot add the same endpoint between them.
            synchronized (store.lock) {
                if (store.findPending(endPoint) == null) {
                    store.startListening(endPoint, callback, matchedApps);
                } else {
                    store.restartListening(endPoint, callback, matchedApps);
                }
            }
        }
        // The success report and onEndpointFound happen only with a callback; the endpoint has
        // already been stored either way.
        if (callback != null) {
            IdmGovernorDiscReporter.getInstance().endDiscovery(1, 0, endPoint.deviceType);
            ((DiscoveryManager.DiscoveryListener2) callback).onEndpointFound(endPoint, advData);
        }
    }
}
