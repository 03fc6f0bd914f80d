/*
 * Runs Bluetooth LE advertising, foreground and background scanning, and the connection calls for
 * one process-wide governor built on AbstractBtGovernor. getInstance lazily creates the single
 * instance. init then readies discovery, the advertiser and background scanning, and only at its
 * end sets enabled. Until then most entry points log and return -1. Advertising start and stop run
 * as tasks on a shared executor, while advertisingState under advertisingLock records whether
 * advertising is on. DeviceConstants.deviceType picks the BtAdvertiser path (type 2) or the
 * BleAdvertising path. Scan state lives in BleDiscovery under its stateLock, and
 * AdapterStateListener turns adapter state changes into lastStatus updates and callbacks.
 */
package com.xiaomi.mi_connect_service.bt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;

import androidx.annotation.NonNull;

import app.ble.BleAdvertising;
import app.ble.BtAdvertiser;
import app.ble3.Logger2;
import app.discovery.BackgroundScanManager;
import app.discovery.BackgroundTask;
import app.discovery.BleDiscovery;

import com.xiaomi.continuity.netbus.utils.TransportResetRunnable;
import com.xiaomi.continuity.proxy.ScanTask;
import com.xiaomi.mi_connect_service.AttrListener;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.DiscoveryManager;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.IntArrayCallback;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MiConnectCallback;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import app.ble3.DeviceConstants;
import com.xiaomi.miconnect.report.reporter.impl.BtConnectInfoReporter;
import com.xiaomi.miconnect.report.reporter.impl.IdmGovernorDiscReporter;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import text.StringFormatter;

@SuppressLint("ParcelCreator")
public class BleGovernor extends AbstractBtGovernor {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object;
     * destroy sets it back to null.
     */
    public static volatile BleGovernor instance;
    /**
     * Advertising start and stop tasks run here, so configureAdv and stopAdvertising return before
     * the advertiser has done anything.
     */
    public final ExecutorService executor;
    /**
     * Guards the check-then-set of advertisingState so two concurrent start or stop calls cannot
     * both pass the state check.
     */
    public final Object advertisingLock = new Object();
    public final BleDiscovery discovery;
    /**
     * Only one of the two advertisers is set, chosen by device type. On type 2 with tvBleMode
     * other than 1 or 2, both stay null, so init returns before enabling and advertising calls
     * return -1.
     */
    public BleAdvertising bleAdvertising;
    public BtAdvertiser btAdvertising;
    public BackgroundScanManager backgroundScan;
    /**
     * Set once init gets past the adapter check. It can be true while enabled is still false, when
     * init returned because the advertiser was missing. A later init then returns at once until
     * deinit clears it.
     */
    public boolean initialized = false;
    public boolean enabled = false;
    /**
     * 0 means no advertising, 1 means a start task was queued. The value changes inside
     * advertisingLock before the task runs.
     */
    public int advertisingState = 0;
    /**
     * Fixed at 64. It is the governor mode passed to background scanning and reported to
     * listeners, and its string form keys the discovery reporter event.
     */
    public final int mode;
    /**
     * Collects every ConnectionInfo2 accepted by getScore while enabled; init and deinit clear it.
     */
    public final CopyOnWriteArrayList<ConnectionInfo2> attributes = new CopyOnWriteArrayList<>();
    public final BluetoothStateReceiver stateMonitor;
    /**
     * Installed into stateMonitor by setCallback; until then adapter state changes do not reach
     * this governor.
     */
    public final AdapterStateListener stateListener = new AdapterStateListener();
    public final Object lock = new Object();

    /**
     * Builds discovery and registers the state receiver before the feature checks, so both exist
     * even on devices without Bluetooth. Each early return leaves the advertisers and
     * backgroundScan null.
     */
    public BleGovernor(Context context) {
        super(context);
        mode = 64;
        executor = BtUtils2.getExecutorServiceOfBtAdv();
        discovery = new BleDiscovery(context);
        stateMonitor = BluetoothStateReceiver.register(context);
        PackageManager packageManager = context.getPackageManager();
        boolean isUnsupported = packageManager == null
            || !packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        if (isUnsupported) {
            Logger2.d("BleGovernor", "BleGovernor: No Feature Bluetooth !!!");
            return;
        }
        // bluetoothAdapter is inherited from the superclass constructor.
        if (bluetoothAdapter == null) {
            Logger2.d("BleGovernor", "BleGovernor: BluetoothAdapter is null");
            return;
        }
        // A missing advertiser or scanner, or a disabled adapter, is only logged here and does not
        // stop construction.
        if (bluetoothAdapter.isEnabled()) {
            if (bluetoothAdapter.getBluetoothLeAdvertiser() == null) {
                Logger2.d("BleGovernor", "get BleAdvertiser failed");
            }
            if (bluetoothAdapter.getBluetoothLeScanner() == null) {
                Logger2.d("BleGovernor", "get BleScanner failed");
            }
        } else {
            Logger2.warn("BleGovernor", "BT Adapter was not supported ! ");
        }
        if (DeviceConstants.deviceType == 2) {
            if (tvBleMode == 1 || tvBleMode == 2) {
                bleAdvertising = null;
                btAdvertising = BtAdvertiser.getInstance();
            }
        } else {
            bleAdvertising = new BleAdvertising();
            btAdvertising = null;
        }
        backgroundScan = BackgroundScanManager.getInstance(context);
        advertisingState = 0;
    }

    /**
     * The context matters only on the first call; later calls return the existing object whatever
     * context they pass.
     */
    public static BleGovernor getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (BleGovernor.class) {
                if (instance == null) {
                    instance = new BleGovernor(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 as soon as a start task is queued, not when advertising is actually running. It
     * returns -1 when not enabled, when the data or its app list is null, when advertising is
     * already on, or when the advertiser for this device type is missing.
     */
    @Override
    public final int configureAdv(MiConnectAdvData miConnectAdvData, int interval) {
        Logger2.e("BleGovernor", "BleApi startAdvertising enter");
        if (!enabled) {
            Logger2.d("BleGovernor", "BtGovernor died. need to init");
            return -1;
        }
        if (miConnectAdvData == null) {
            Logger2.warn("BleGovernor", "startAdvertising advData is null");
            return -1;
        }
        // Waits until no other thread holds the lock.
        synchronized (lock) {
        }
        int[] apps = miConnectAdvData.getApps();
        if (apps == null) {
            Logger2.warn("BleGovernor", "startAdvertising app is null");
            return -1;
        }
        // Any app id from 48 to 63 inclusive marks connectionConfig.started. For example, apps
        // {12, 50} set it and {12} leave it unchanged. This happens before the advertising state
        // check.
        for (int i = 0; i < apps.length; i++) {
            int app = apps[i];
            if (app >= 48 && app <= 63) {
                connectionConfig.started = true;
            }
        }
        synchronized (advertisingLock) {
            if (advertisingState == 1) {
                Logger2.warn("BleGovernor", "startAdvertising is exist");
                return -1;
            } else if (DeviceConstants.deviceType == 2) {
                if (btAdvertising == null) {
                    Logger2.d("BleGovernor", "mBtAdvertising is null");
                    return -1;
                }
                // Setting the state before queuing means a second call made before the task runs
                // already sees 1 and gets -1.
                advertisingState = 1;
                executor.execute(new BleAdvDispatchTask(this, miConnectAdvData));
            } else {
                if (bleAdvertising == null) {
                    Logger2.d("BleGovernor", "mBleAdvertising is null");
                    return -1;
                }
                advertisingState = 1;
                // The interval reaches only the BleAdvertising path; the type 2 task does not take
                // it.
                executor.execute(new BleAdvDispatchWithFlagsTask(this, miConnectAdvData, interval));
            }
        }
        return 0;
    }

    @Override
    public final int stopAdvertising() {
        Logger2.e("BleGovernor", "BleApi stopAdvertising enter");
        if (!enabled) {
            Logger2.d("BleGovernor", "BtGovernor died. need to init");
            return -1;
        }
        synchronized (advertisingLock) {
            if (advertisingState == 0) {
                Logger2.d("BleGovernor", "Advertising not exist");
                return -1;
            }
            connectionConfig.started = false;
            if (DeviceConstants.deviceType == 2) {
                if (btAdvertising == null) {
                    Logger2.d("BleGovernor", "mBtAdvertising is null");
                    return -1;
                }
                advertisingState = 0;
                executor.execute(new BleAdvertisingStopTask(this, 1));
            } else {
                if (bleAdvertising == null) {
                    Logger2.d("BleGovernor", "mBleAdvertising is null");
                    return -1;
                }
                advertisingState = 0;
                executor.execute(new TransportResetRunnable(this, 1));
            }
            return 0;
        }
    }

    /**
     * Hands the callback to the advertiser for this device type. The callback is dropped without
     * error when not enabled or when that advertiser is null.
     */
    public final void setAdvertisingCallback(IntArrayCallback intArrayCallback) {
        Logger2.e("BleGovernor", "BleApi setAdvertisingCallback enter");
        if (!enabled) {
            Logger2.d("BleGovernor", "BtGovernor died. need to init");
            return;
        }
        if (DeviceConstants.deviceType == 2) {
            if (btAdvertising != null) {
                btAdvertising.callback = intArrayCallback;
            }
        } else {
            if (bleAdvertising != null) {
                bleAdvertising.callback = intArrayCallback;
            }
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
    }

    @Override
    public final void init() {
        Logger2.e("BleGovernor", "BleApi init enter, version : %s , mIsBleGovernorInitiated %s", "dev.1.2.0", initialized);
        if (initialized) {
            return;
        }
        // With the adapter present but off, initialized stays false, so a later init call tries
        // again. A null adapter does not stop init.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            lastStatus = 0;
            Logger2.d("BleGovernor", "BLE is unavailable");
            enabled = false;
            return;
        }
        lastStatus = 1;
        initialized = true;
        super.init();
        Logger2.info("BleDiscovery", "init enter");
        discovery.enabled = Boolean.TRUE;
        // Discovery gets the static instance rather than this object. A governor built directly
        // through the constructor without getInstance may hand over null or a different object.
        BleGovernor governor = instance;
        if (governor == null) {
            Logger2.d("BleDiscovery", "setGovernor is null");
        }
        discovery.governor = governor;
        // A missing advertiser returns here, before background scanning starts and before enabled
        // is set.
        if (DeviceConstants.deviceType == 2) {
            if (btAdvertising == null) {
                Logger2.warn("BleGovernor", "BtApi init enter,mBtAdvertising null");
                return;
            } else {
                btAdvertising.init();
            }
        } else {
            if (bleAdvertising == null) {
                Logger2.warn("BleGovernor", "BtApi init enter,mBleAdvertising null");
                return;
            } else {
                bleAdvertising.initialize();
            }
        }
        // Starts scanning in the manager with this governor's mode, then also queues a
        // BackgroundTask on the manager's executor.
        if (backgroundScan != null) {
            backgroundScan.startBackgroundScan(mode);
            startBackgroundScan();
        }
        enabled = true;
        attributes.clear();
    }

    @Override
    public final void deinit() {
        Logger2.e("BleGovernor", "BleApi deinit enter, mIsBleGovernorInitiated = %s", initialized);
        if (!initialized) {
            return;
        }
        // Waits until no other thread holds the lock.
        synchronized (lock) {
        }
        // Background scanning is stopped only when connectionConfig is non-null. A ScanTask is
        // queued first, then the manager is stopped directly.
        if (connectionConfig != null) {
            if (backgroundScan == null) {
                Logger2.warn("BleGovernor", "BleApi deinit enter,mBleBackGround null");
            } else {
                stopBackgroundScan();
                backgroundScan.stopBackgroundScan();
            }
        }
        // Without an active advertiser only its release is skipped.
        if (DeviceConstants.deviceType == 2) {
            if (btAdvertising == null) {
                Logger2.warn("BleGovernor", "BtApi deinit enter,mBtAdvertising null");
            } else {
                btAdvertising.deinit();
            }
        } else {
            if (bleAdvertising == null) {
                Logger2.warn("BleGovernor", "BtApi deinit enter,mBleAdvertising null");
            } else {
                bleAdvertising.release();
            }
        }
        Logger2.warn("BleDiscovery", "deinit enter mIsInitiated" + discovery.initialized);
        // The discovery flags are reset only when discovery reports itself initialized.
        if (discovery.initialized) {
            discovery.initialized = false;
            discovery.enabled = Boolean.FALSE;
            discovery.stopped = false;
        }
        super.deinit();
        attributes.clear();
        initialized = false;
    }

    @Override
    public final void destroy() {
        Logger2.e("BleGovernor", "BleApi destroy enter");
        instance = null;
        deinit();
        super.destroy();
        BluetoothStateReceiver.unregister();
        if (DeviceConstants.deviceType == 2) {
            if (btAdvertising == null) {
                Logger2.warn("BleGovernor", "BtApi destroy enter,mBtAdvertising null");
            }
        } else {
            if (bleAdvertising == null) {
                Logger2.warn("BleGovernor", "BtApi destroy enter,mBleAdvertising null");
            }
        }
        if (connectionConfig != null) {
            if (backgroundScan == null) {
                Logger2.warn("BleGovernor", "BleApi destory enter,mBleBackGround null");
                return;
            }
            // The manager's singleton is cleared so the next BackgroundScanManager.getInstance
            // creates a fresh one.
            BackgroundScanManager.instance = null;
        }
    }

    @Override
    public final int stopDiscovery() {
        int result = 0;
        Logger2.e("BleGovernor", "BleApi stopDiscovery enter");
        if (!enabled) {
            Logger2.d("BleGovernor", "BtGovernor died. need to init");
            return -1;
        }
        IdmGovernorDiscReporter reporter = IdmGovernorDiscReporter.getInstance();
        // The reporter event is looked up by the mode as a string, so it matches the one
        // parseAdvData opened with startDiscovery(mode, ...).
        IdmGovernorDiscReporter.IdmGovernorDiscTracker record = (IdmGovernorDiscReporter.IdmGovernorDiscTracker) reporter.getEvent(String.valueOf(mode));
        if (record != null) {
            record.finishV1();
        }
        // The post-increment inside the log message bumps discovery.lastError on every call that
        // gets past the enabled check.
        Logger2.e("BleDiscovery", "stopAppDiscovery enter mStopScanCount=" + discovery.lastError++);
        // discovery.stopped is true while a foreground scan is active, as parseAdvData sets it. It
        // is cleared under stateLock, and stopBleScan then runs outside the lock.
        synchronized (discovery.stateLock) {
            if (!discovery.stopped) {
                Logger2.d("BleDiscovery", "There wasn't scanning exist");
                return -1;
            }
            discovery.stopped = false;
        }
        discovery.stopBleScan();
        return result;
    }

    @Override
    public final int parseAdvData(MiConnectAdvData miConnectAdvData) {
        Logger2.e("BleGovernor", "BleApi startDiscovery enter");
        // The reporter event opens before the enabled check, so even the not-enabled return closes
        // it, with -1801.
        IdmGovernorDiscReporter.getInstance().startDiscovery(mode, BtUtils2.TIMEOUT_LONG);
        int result = -1;
        if (!enabled) {
            IdmGovernorDiscReporter.getInstance().endDiscovery(mode, -1801, 0);
            Logger2.d("BleGovernor", "BtGovernor died. need to init");
            return -1;
        }
        // The background manager gets the discovery type and a reset record even when the
        // foreground scan below fails.
        if (backgroundScan != null) {
            backgroundScan.setDiscoveryType(miConnectAdvData, mode);
            backgroundScan.resetDiscoveryRecord();
        }
        Logger2.e("BleDiscovery", "startAppDiscovery enter mStartScanCount=" + discovery.lastState++);
        // Starts the foreground BLE scan; any failure leaves result at -1.
        startScan:
        {
            // The listener comes from setListener and is cast to DiscoveryListener2 below, so a
            // listener of another type would throw ClassCastException there.
            if (discovery.listenerState == null) {
                Logger2.warn("BleDiscovery", "Fatal error, mCallback is null");
                IdmGovernorDiscReporter.getInstance().endDiscovery(64, -1902, 0);
                break startScan;
            }
            synchronized (discovery.stateLock) {
                // A scan is already active: the listener gets ALREADY_DISCOVERY with the requested
                // apps and the method returns -1.
                if (discovery.stopped) {
                    IdmGovernorDiscReporter.getInstance().endDiscovery(64, -1904, 0);
                    MiConnectListener listener = discovery.listenerState;
                    int[] apps = miConnectAdvData.getApps();
                    int code = ResultCode.ALREADY_DISCOVERY.getCode();
                    ((DiscoveryManager.DiscoveryListener2) listener).onDiscoveryResult(64, code, apps);
                    break startScan;
                }
                // The scan is marked active under the lock before the scanner lookup, so a
                // concurrent call sees it and backs off.
                discovery.stopped = true;
            }
            discovery.advData = miConnectAdvData;
            // The scanner is looked up once and cached in discovery. Before the first lookup,
            // background scanning is stopped and the default adapter is stored.
            if (discovery.scanner == null) {
                BackgroundScanManager discoveryBackground = discovery.backgroundManager;
                if (discoveryBackground != null) {
                    discoveryBackground.stopBackgroundScan();
                }
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                discovery.adapter = defaultAdapter;
                if (defaultAdapter == null) {
                    Logger2.warn("BleDiscovery", "Fatal error, BluetoothAdapter is null");
                    IdmGovernorDiscReporter.getInstance().endDiscovery(64, -1905, 0);
                    break startScan;
                }
                if ((discovery.scanner = defaultAdapter.getBluetoothLeScanner()) == null) {
                    Logger2.warn("BleDiscovery", "mBleScanner is null");
                    IdmGovernorDiscReporter.getInstance().endDiscovery(64, -1906, 0);
                    break startScan;
                }
            }
            discovery.startBleScanning();
            MiConnectListener listener = discovery.listenerState;
            int[] apps = miConnectAdvData.getApps();
            int code = ResultCode.START_DISCOVERY_SUCCESS.getCode();
            ((DiscoveryManager.DiscoveryListener2) listener).onDiscoveryResult(64, code, apps);
            result = 0;
        }
        if (result != 0) {
            IdmGovernorDiscReporter.getInstance().endDiscovery(64, -1915, 0);
        }
        return result;
    }

    @Override
    public final void setListener(MiConnectListener MiConnectListener) {
        Logger2.e("BleGovernor", "BleApi setDiscoveryCallback enter");
        if (!enabled) {
            Logger2.d("BleGovernor", "BtGovernor died. need to init");
        }
        Logger2.e("BleDiscovery", "setCallback enter");
        discovery.listenerState = MiConnectListener;
        if (backgroundScan == null) {
            Logger2.d("BleGovernor", "setDiscoveryCallback blebackground is null");
            return;
        }
        if (MiConnectListener == null) {
            Logger2.warn("BleBackGround", "setBackGroundDiscoveryCallback fail");
        } else if (backgroundScan.listener == null) {
            Logger2.warn("BleBackGround", "setBackGroundDiscoveryCallback enter");
            backgroundScan.listener = MiConnectListener;
        }
    }

    @Override
    public final int getAdvPriority(MiConnectAdvData miConnectAdvData) {
        return configureAdv(miConnectAdvData, 0);
    }

    @Override
    public final int handleRequest(ConnectionInfo2 initTokenReq, EndPoint endPoint) {
        Logger2.e("BleGovernor", "BleApi readAttribute enter");
        if (!enabled) {
            Logger2.d("BleGovernor", "BtGovernor died. need to init");
            return -1;
        }
        return super.handleRequest(initTokenReq, endPoint);
    }

    @Override
    public final int handleConnect(ConnectionInfo2 connectionInfo, EndPoint endPoint) {
        Logger2.e("BleGovernor", "BleApi writeAttribute enter");
        if (!enabled) {
            Logger2.d("BleGovernor", "BtGovernor died. need to init");
            return -1;
        }
        return super.handleConnect(connectionInfo, endPoint);
    }

    @Override
    public final int handleSecurity(ConnectionInfo2 connectionInfo, EndPoint endPoint) {
        Logger2.e("BleGovernor", "BleApi unsetAttributeNotification enter");
        if (!enabled) {
            Logger2.d("BleGovernor", "BtGovernor died. need to init");
            return -1;
        }
        super.handleSecurity(connectionInfo, endPoint);
        return 0;
    }

    @Override
    public final int checkConnectable(ConnectionInfo2 connectionInfo, EndPoint endPoint) {
        Logger2.e("BleGovernor", "BleApi setAttributeNotification enter");
        if (!enabled) {
            Logger2.d("BleGovernor", "BtGovernor died. need to init");
            return -1;
        }
        super.checkConnectable(connectionInfo, endPoint);
        return 0;
    }

    @Override
    public final int handlePairing(ConnectionInfo2 connectionInfo, EndPoint endPoint) {
        Logger2.e("BleGovernor", "BleApi notifyAttribute enter");
        if (!enabled) {
            Logger2.d("BleGovernor", "BtGovernor died. need to init");
            return -1;
        }
        return super.handlePairing(connectionInfo, endPoint);
    }

    @Override
    @SuppressLint("MissingPermission")
    public final int processResult(int msg, EndPoint endPoint) {
        Logger2.e("BleGovernor", "BleApi connectService enter");
        // Transport type 8 is used for classic devices or endpoints of device type 2, and 16
        // otherwise. For example, an LE device with deviceType 1 gives 16.
        int tranType = 8;
        if (endPoint.bleDevice.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC && endPoint.deviceType != 2) {
            tranType = 16;
        }
        BtConnectInfoReporter.getInstance().reportConnect(BtUtils2.first3BytesToString(endPoint.getIdHash()), BtUtils2.TIMEOUT_SHORT,
            "BleGovernor", tranType, endPoint.deviceType, endPoint.rawDistance);
        // The attempt was already reported above, so this early return closes it with 1003 and
        // -1801.
        if (!enabled) {
            Logger2.d("BleGovernor", "BtGovernor died. need to init");
            BtConnectReports.finishConnect(endPoint, BtConnectInfoReporter.getInstance(), 1003, -1801);
            return -1;
        }
        if (endPoint.bleDevice.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            int deviceType = endPoint.deviceType;
        }
        // The foreground scan is stopped before connecting, whether or not one was running.
        discovery.stopBleScan();
        int result = super.processResult(msg, endPoint);
        // A result of 0 reports the finished connect and the new link. Any other result closes the
        // attempt with 1003 and -1.
        if (result == 0) {
            BtConnectInfoReporter.getInstance().finishConnect(1001,
                1, BtUtils2.first3BytesToString(endPoint.getIdHash()));
            BtConnectInfoReporter.getInstance().reportLink(endPoint.flags, endPoint.deviceType,
                BtUtils2.first3BytesToString(endPoint.getIdHash()), "BleGovernor");
        } else {
            BtConnectReports.finishConnect(endPoint, BtConnectInfoReporter.getInstance(), 1003, -1);
        }
        return result;
    }

    @Override
    public final int getStatus() {
        Logger2.e("BleGovernor", "BleApi removeService enter");
        if (!enabled) {
            Logger2.d("BleGovernor", "BtGovernor died. need to init");
            return -1;
        }
        return super.getStatus();
    }

    @Override
    public final int getScore(ConnectionInfo2 connectionInfo) {
        Logger2.e("BleGovernor", "BleApi addAttribute enter");
        if (!enabled) {
            Logger2.d("BleGovernor", "BLE is not enabled");
            return -1;
        }
        attributes.add(connectionInfo);
        return super.getScore(connectionInfo);
    }

    @Override
    public final int getType() {
        Logger2.e("BleGovernor", "BleApi addService enter");
        if (!enabled) {
            Logger2.d("BleGovernor", "BtGovernor died. need to init");
            return -1;
        }
        return super.getType();
    }

    @Override
    public final void setAttributeCallback(AttrListener attrListener) {
        if (!enabled) {
            Logger2.d("BleGovernor", "BLE is not enabled");
        }
        super.setAttributeCallback(attrListener);
    }

    @Override
    public final void setCallback(MiConnectCallback connectCallback) {
        Logger2.e("BleGovernor", "BleApi setCallback enter");
        super.setCallback(connectCallback);
        stateMonitor.bleCallback = stateListener;
        if (backgroundScan == null) {
            Logger2.warn("BleGovernor", "setCallback blebackground is null");
            return;
        }
        Logger2.warn("BleBackGround", "setCallback is set");
        if (connectCallback == null) {
            Logger2.warn("BleBackGround", "mGovernorCallback is null");
            return;
        }
    }

    @Override
    public final boolean disconnectServiceFromServer(EndPoint endPoint) {
        return super.disconnectServiceFromServer(endPoint);
    }

    @Override
    public final int estimateDistance(EndPoint endPoint) {
        Logger2.e("BleGovernor", "BleApi disconnectService enter");
        if (!enabled) {
            Logger2.d("BleGovernor", "BtGovernor died. need to init");
            return -1;
        }
        if (endPoint != null) {
            BtConnectInfoReporter.getInstance().finishLink(1002,
                5, BtUtils2.first3BytesToString(endPoint.getIdHash()));
        }
        return super.estimateDistance(endPoint);
    }

    @Override
    public final int getMode() {
        return mode;
    }

    /**
     * Queued on the background manager's own executor, separate from the advertising executor.
     */
    public final void startBackgroundScan() {
        Logger2.e("BleGovernor", "BleApi startBackGroundScan enter");
        if (backgroundScan == null) {
            Logger2.d("BleGovernor", "BleApi startBackGroundScan blebackground is null");
            return;
        }
        backgroundScan.executor.execute(new BackgroundTask(backgroundScan));
    }

    public final void stopBackgroundScan() {
        Logger2.e("BleGovernor", "BleApi stopbackGroundScan enter");
        if (backgroundScan == null) {
            Logger2.warn("BleGovernor", "BleApi stopBackGroundScan blebackground is null");
            return;
        }
        backgroundScan.executor.execute(new ScanTask(backgroundScan, 1));
    }

    @Override
    public final boolean isRunning() {
        boolean isrunning = super.isRunning();
        Logger2.warn("BleGovernor", "Ble isAvailable result: " + isrunning);
        return isrunning;
    }

    @Override
    public final boolean updateEndPoint(EndPoint lastEndPoint, EndPoint refreshedEndPoint) {
        boolean result = false;
        if (lastEndPoint == refreshedEndPoint) {
            Logger2.d("BleGovernor", "-refreshEndPoint- same object");
            return false;
        }
        if (AppDiscTypeEnum.valueOf(lastEndPoint.discType.getId()) == AppDiscTypeEnum.BLE && AppDiscTypeEnum.valueOf(refreshedEndPoint.discType.getId()) == AppDiscTypeEnum.BLE) {
            boolean endPoitUpdated = false;
            // The device swap needs both endpoints to belong to this governor. If they do not,
            // only the superclass update runs.
            if (lastEndPoint.governor == this && refreshedEndPoint.governor == this) {
                BluetoothDevice bluetoothDevice = refreshedEndPoint.bleDevice;
                if (lastEndPoint.bleDevice == null) {
                    if (bluetoothDevice != null) {
                        endPoitUpdated = true;
                        lastEndPoint.bleDevice = bluetoothDevice;
                        Logger2.warn("BleGovernor", "-refreshEndPoint- blueToothDevice updated,last one is null");
                    }
                } else if (bluetoothDevice != null && bluetoothDevice.getAddress() != null && !bluetoothDevice.getAddress().equalsIgnoreCase(lastEndPoint.bleDevice.getAddress())) {
                    endPoitUpdated = true;
                    lastEndPoint.bleDevice = bluetoothDevice;
                    Logger2.warn("BleGovernor", "-refreshEndPoint- blueToothDevice updated,last one is expried");
                }
            } else {
                Logger2.d("BleGovernor", "-update endPoint- governor error, expried:" + lastEndPoint.governor + ",fresh:" + refreshedEndPoint.governor);
                endPoitUpdated = false;
            }
            result = super.updateEndPoint(lastEndPoint, refreshedEndPoint);
            if (result || endPoitUpdated) {
                return true;
            }
            return false;
        }
        Logger2.d("BleGovernor", "-update endPoint- discType error, expried:" + AppDiscTypeEnum.valueOf(lastEndPoint.discType.getId()) + ",fresh:" + AppDiscTypeEnum.valueOf(refreshedEndPoint.discType.getId()));
        return false;
    }

    /**
     * Receives adapter state changes from the state receiver once setCallback has installed it.
     */
    public final class AdapterStateListener implements BluetoothStateListener {

        @Override
        public final void onBluetoothState(int state) {
            Logger2.e("BleGovernor", StringFormatter.concat(state, "BluetoothAdapterState state: "));
            int tempState = lastStatus;
            // 12 is BluetoothAdapter.STATE_ON
            if (state == BluetoothAdapter.STATE_ON) {
                lastStatus = 1;
            } else {
                lastStatus = 0;
                enabled = false;
            }
            // Listeners are told only on a change of lastStatus. For example, turning off followed
            // by off gives one callback with status 0, and none for the second state.
            if (tempState != lastStatus) {
                if (callback != null && listenerEnabled) {
                    int status = lastStatus;
                    ((MiConnectService.ConnectionLostListener) callback).onGovernorUnAvailable(mode, status);
                } else {
                    Logger2.d("BleGovernor", "mGovernorCallback is null");
                }
            }
        }
    }
}
