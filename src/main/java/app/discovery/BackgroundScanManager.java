/*
 * Process-wide coordinator of the BLE background scan: it holds the listener and end-point store
 * that ScanCallbackWrapper reports into, and three maps relating app ids to discovery types and to
 * whether a foreground scan currently covers them. startBackgroundScan starts the store and, on
 * qualifying devices, registers the background governor's power receiver. stopBackgroundScan
 * undoes that, stops the store and clears the listener and all three maps. BleDiscovery marks apps
 * as actively scanning around its own scan so that the background callback can suppress duplicate
 * reports.
 */
package app.discovery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.os.UserHandle;

import androidx.annotation.NonNull;

import com.ixleria.wifi.aware.HeartbeatComponentRegistrar;
import com.xiaomi.continuity.proxy.BluetoothLeManager;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.bt.BleBackgroundGovernor;
import com.xiaomi.mi_connect_service.bt.BtUtils2;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.UserIdUtils;
import text.StringFormatter;

public final class BackgroundScanManager implements BackgroundScanHost {
    public volatile MiConnectListener listener;
    public BluetoothLeManager leManager;
    public int scanMode;
    /**
     * App id to the discovery type last set for it by setDiscoveryType; a later call for the same
     * id overwrites it.
     */
    public final ConcurrentHashMap appDiscTypes = new ConcurrentHashMap();
    /**
     * Discovery type to a LinkedList of app ids; ids are appended without a duplicate check, so
     * repeated setDiscoveryType calls repeat them.
     */
    public final ConcurrentHashMap discTypeApps = new ConcurrentHashMap();
    /**
     * App id to Boolean; ScanCallbackWrapper treats a missing entry the same as false.
     */
    public final ConcurrentHashMap activelyScanning = new ConcurrentHashMap();
    public final Context context;
    public final EndPointListener recordStore;
    public final ExecutorService executor;
    public volatile boolean scanning;
    public final ScanCallbackWrapper scanCallback;

    public BackgroundScanManager(Context appContext) {
        context = appContext;
        recordStore = EndPointListener.InstanceHolder.INSTANCE;
        BtUtils2.getInstance();
        executor = BtUtils2.getExecutorServiceOfBtAdv();
        scanCallback = new ScanCallbackWrapper(this, appContext);
    }

    public static volatile BackgroundScanManager instance;

    /**
     * Double-checked locking on the volatile field; the context of the first successful call is
     * kept and later ones are ignored. For device type 5 it returns null on every call without
     * creating an instance, so callers must handle null.
     */
    public static BackgroundScanManager getInstance(@NonNull Context context) {
        Logger2.debug("BleBackGround", "BleApi getBleBackGround");
        if (DeviceConstants.deviceType == 5) {
            Logger2.error("BleBackGround", "vehicle no need bleBackground!");
            return null;
        }
        if (instance == null) {
            synchronized (BackgroundScanManager.class) {
                if (instance == null) {
                    instance = new BackgroundScanManager(context);
                }
            }
        }
        return instance;
    }

    public final void stopBackgroundScan() {
        Logger2.debug("BleBackGround", "stopBackgroundScan");
        this.scanCallback.getClass();
        recordStore.stop();
        // scanMode is the device type recorded by the last startBackgroundScan, so a manager that
        // was never started holds 0 and skips the governor branch.
        int mode = scanMode;
        if (mode == 1 || mode == 8) {
            BleBackgroundGovernor bleGov = BleBackgroundGovernor.getInstance(context);
            bleGov.getClass();
            Logger2.debug("BleGov.BleBackupgroundService", "stopBleScan");
            boolean isSystemUser;
            try {
                int myUserId = (Integer) UserHandle.class.getDeclaredMethod("myUserId").invoke(null);
                int systemUser = UserHandle.class.getDeclaredField("USER_SYSTEM").getInt(null);
                isSystemUser = myUserId == systemUser;
            } catch (Exception e2) {
                // Hidden UserHandle API not reachable: skip stopping the governor scan
                isSystemUser = false;
            }
            if (isSystemUser) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && miui.os.Build.IS_MIUI) {
                    AtomicBoolean scanFlag = bleGov.scanFlag;
                    if (!scanFlag.get()) {
                        Logger2.debug("BleGov.BleBackupgroundService", "ble scan has not started");
                    } else {
                        try {
                            BleBackgroundGovernor.PowerStateReceiver receiver = bleGov.powerReceiver;
                            bleGov.context.unregisterReceiver(receiver);
                            BleBackgroundGovernor.BluetoothRestrictObserver observer = bleGov.restrictObserver;
                            bleGov.context.getContentResolver().unregisterContentObserver(observer);
                            // The flag is cleared only after both unregistrations succeed; if
                            // either throws, the catch leaves the flag true and stopScan is not
                            // reached.
                            scanFlag.set(false);
                            bleGov.stopScan();
                        } catch (Exception e) {
                            Logger2.error("BleGov.BleBackupgroundService", HeartbeatComponentRegistrar.concatWithException("stop error: ", e));
                        }
                    }
                }
            }
        }
        // With the listener cleared, later background hits are only written to the store and not
        // passed to onEndpointFound, and the empty activelyScanning map makes every app read as
        // not actively scanning.
        listener = null;
        appDiscTypes.clear();
        discTypeApps.clear();
        activelyScanning.clear();
    }

    public final void startBackgroundScan(int discType) {
        Logger2.debug("BleBackGround", StringFormatter.concat(discType, "init startBackgroundScan "));
        scanMode = DeviceConstants.deviceType;
        recordStore.start();
        // The governor follows the power state under the conditions stopBackgroundScan undoes it.
        BleBackgroundGovernor bleGov = (scanMode == 1 || scanMode == 8) && UserIdUtils.getMyUserId() == 0
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && miui.os.Build.IS_MIUI ? BleBackgroundGovernor.getInstance(context) : null;
        // getAndSet limits registration to once per started period: a second start while the flag
        // is true skips registerReceiver.
        if (bleGov != null && !bleGov.scanFlag.getAndSet(true)) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction("miui.intent.action.POWER_SAVE_MODE_CHANGED");
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            bleGov.context.registerReceiver(bleGov.powerReceiver, filter, Context.RECEIVER_EXPORTED);
        }
        this.scanCallback.getClass();
        // Starting the background scan resets every app grouped under discType to not actively
        // scanning, so their background hits are reported again.
        unmarkActivelyScanning(discType);
    }

    public final void resetDiscoveryRecord() {
        Logger2.error("BleBackGround", "BackGroundService resetDiscoveryRecord");
        EndPointListener store = recordStore;
        // Lost notifications and clearing the pending list happen under the same lock
        // ScanCallbackWrapper takes when it updates the store, so the two steps are not
        // interleaved with that update.
        synchronized (store.lock) {
            store.notifyAllLost();
            store.pendingList.clear();
        }
    }

    public final void setDiscoveryType(MiConnectAdvData data, int discType) {
        int[] apps = data.getApps();
        if (apps == null || data.getApps().length == 0) {
            Logger2.info("BleBackGround", "MiConnectAdvData is null or apps'size is 0");
            return;
        }
        int[] appIds = data.getApps();
        Logger2.debug("BleBackGround", "set discType " + discType + " for " + Arrays.toString(appIds));
        // Example: apps [3, 5] with discType 64 leaves appDiscTypes {3=64, 5=64} and discTypeApps
        // {64=[3, 5]}; the same call again makes the list [3, 5, 3, 5].
        LinkedList list = (LinkedList) discTypeApps.computeIfAbsent(discType, new LinkedListFactory());
        for (int id : appIds) {
            appDiscTypes.put(id, discType);
            list.add(id);
        }
    }

    public final void markActivelyScanning(int[] appIds) {
        // Null or empty input changes nothing; existing entries for other ids are left as they
        // are.
        if (appIds == null || appIds.length == 0) {
            return;
        }
        Logger2.debug("BleBackGround", "set isActivelyScanning true for " + Arrays.toString(appIds));
        for (int id : appIds) {
            activelyScanning.put(id, true);
        }
    }

    public final void unmarkActivelyScanning(int discType) {
        LinkedList list = (LinkedList) discTypeApps.get(discType);
        // A disc type never passed to setDiscoveryType has no list, so nothing is unmarked.
        if (list == null || list.size() == 0) {
            return;
        }
        Logger2.debug("BleBackGround", StringFormatter.concat(discType, "set isActivelyScanning false for "));
        java.util.Iterator it = list.iterator();
        while (it.hasNext()) {
            int id = (Integer) it.next();
            activelyScanning.put(id, false);
        }
    }
}
