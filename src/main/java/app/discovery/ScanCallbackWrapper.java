/*
 * Receives devices found by the system background BLE scan and turns each into an EndPoint for
 * discovery type 64. A hit is dropped when the advertisement lists no apps, or when a foreground
 * BleDiscovery scan has marked all of its apps as actively scanning, unless the model exception
 * applies. Otherwise the end point goes to the manager's listener, unless a matching pending
 * record in the end-point store is very recent, and is then recorded in that store to start or
 * restart listening. UWB wake-up beacons are forwarded to the UWB helper only while the UWB
 * governor runs.
 */
package app.discovery;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.proxy.BackgroundScanCallback;
import com.xiaomi.mi_connect_service.DiscoveryManager;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.bt.BleGovernor;
import com.xiaomi.mi_connect_service.bt.BtClassicGovernor;
import com.xiaomi.mi_connect_service.bt.BtGovernor;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.bt.EndPointRecord;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleAdvHelper;

import java.util.Arrays;
import java.util.Iterator;

import app.ble3.Logger2;

public final class ScanCallbackWrapper implements BackgroundScanCallback {
    /**
     * Discovery types each found device is reported under; with only 64 listed, one EndPoint with
     * the BLE governor is built per hit.
     */
    public final int[] discTypes = {64};
    public final BackgroundScanHost host;
    public final Context context;

    public ScanCallbackWrapper(BackgroundScanHost host, Context context) {
        this.host = host;
        this.context = context;
    }

    @Override
    public final void onDeviceFound(@NonNull BluetoothDevice device, int rssi, @NonNull MiConnectAdvData advData) {
        boolean skip = false;
        int[] apps = advData.getApps();
        if (apps == null || apps.length == 0) {
            Logger2.error("BleBackgroundListenerWrapper", "MiConnect apps_field isn't matched , apps' length is 0");
            return;
        }
        
        BackgroundScanManager manager = (BackgroundScanManager) host;
        manager.getClass();
        
        boolean active = false;
        int[] appIds = advData.getApps();
        // active is true only when every listed app maps to true; for example, activelyScanning
        // {3=true, 5=false} with apps [3, 5] gives false, so the hit is reported.
        if (appIds != null && appIds.length != 0) {
            active = true;
            for (int id : appIds) {
                Boolean val = (Boolean) manager.activelyScanning.get(id);
                if (val == null || !val) {
                    active = false;
                    break;
                }
            }
        } else {
            Logger2.error("BleBackGround", "apps is null or app's length is 0");
        }

        if (active) {
            // Model-specific exception: app 5 from device type 4 is still reported while actively scanning
            boolean forceReport = false;
            int deviceType = advData.getDeviceType();
            if (apps.length == 0) {
                Logger2.error("BtUtils", "apps is null or apps' length is 0");
            } else {
                // BtUtils2.systemModel is filled from Build.MODEL lazily, the first time it is
                // found still "unknown".
                if ("unknown".equals(BtUtils2.systemModel)) {
                    BtUtils2.systemModel = Build.MODEL;
                    Logger2.debug("BtUtils", "mSystemModel is " + BtUtils2.systemModel);
                }
                // Only the first occurrence of app 5 is checked, and forceReport becomes true only
                // when the advertising device type is 4.
                if ("2106118C".equals(BtUtils2.systemModel)) {
                    for (int id : apps) {
                        if (id == 5) {
                            forceReport = deviceType == 4;
                            break;
                        }
                    }
                }
            }
            if (!forceReport) {
                Logger2.debug("BleBackgroundListenerWrapper", "no need to report " + Arrays.toString(apps));
                skip = true;
            }
        }
        
        if (!skip) {
            for (int i = 0; i < discTypes.length; i++) {
                EndPoint endPoint = new EndPoint(AppDiscTypeEnum.valueOf(discTypes[i]));
                endPoint.name = advData.getName();
                endPoint.valid = advData.isCompleteName();
                endPoint.setIdHash(advData.getIdHash());
                endPoint.setIdHashOffset(advData.getIdHashOffset());
                endPoint.setExtraHash(advData.getUidHash());
                endPoint.deviceType = advData.getDeviceType();
                // Advertised device type 2 gets flags 0x8; every other type gets 0x10.
                if (advData.getDeviceType() == 2) {
                    endPoint.flags = 0x8;
                } else {
                    endPoint.flags = 0x10;
                }
                
                BtUtils2 utils = BtUtils2.getInstance();
                Context appContext = context;
                utils.getClass();
                
                IGovernor governor = null;
                int discType = discTypes[i];
                // Type 1 selects BtGovernor, 64 BleGovernor and 128 BtClassicGovernor; any other
                // type leaves the governor null.
                if (discType != 1) {
                    if (discType != 64) {
                        if (discType == 128) {
                            governor = BtClassicGovernor.getInstance(appContext);
                        }
                    } else {
                        governor = BleGovernor.getInstance(appContext);
                    }
                } else {
                    governor = BtGovernor.getInstance(appContext);
                }
                endPoint.setGovernor(governor);
                
                endPoint.bleDevice = device;
                endPoint.rawDistance = rssi;
                endPoint.versionMajor = advData.getVersionMajor();
                endPoint.versionMinor = advData.getVersionMinor();
                endPoint.securityMode = advData.getSecurityMode();
                
                MiConnectListener listener = ((BackgroundScanManager) host).listener;
                EndPointListener store = ((BackgroundScanManager) host).recordStore;
                
                // onEndpointFound is reached only when both a store and a listener exist; after
                // stopBackgroundScan the listener is null and hits are only recorded below.
                if (store != null && listener != null) {
                    EndPointRecord found = null;
                    synchronized (store) {
                        Iterator it = store.pendingList.iterator();
                        while (it.hasNext()) {
                            EndPointRecord current = (EndPointRecord) it.next();
                            // A pending record matches when it has the same disc type id, an equal
                            // governor and the same first three id-hash bytes; for example, a hash
                            // starting 0x12 0x34 0x56 matches any other hash with those three
                            // leading bytes. Hashes shorter than three bytes never match.
                            if (current != null && endPoint.discType.getId() == current.endPoint.discType.getId() && endPoint.governor.equals(current.endPoint.governor) 
                                && current.endPoint.getIdHash() != null && endPoint.getIdHash() != null && current.endPoint.getIdHash().length >= 3 && endPoint.getIdHash().length >= 3) {
                                boolean isMatch = true;
                                for (int j = 0; j < 3; j++) {
                                    if (current.endPoint.getIdHash()[j] != endPoint.getIdHash()[j]) {
                                        isMatch = false;
                                        break;
                                    }
                                }
                                if (isMatch) {
                                    found = current;
                                    break;
                                }
                            }
                        }
                    }
                    
                    // A match whose timestamp is no more than 30 behind System.currentTimeMillis()
                    // ends the whole callback: the listener is not called and the store is not
                    // updated.
                    if (found != null && System.currentTimeMillis() - found.timestamp <= 30L) {
                        return;
                    }
                    
                    Logger2.debug("BleBackgroundListenerWrapper", "MiConnect EndPoint found");
                    ((DiscoveryManager.DiscoveryListener2) listener).onEndpointFound(endPoint, advData);
                }
                
                if (store != null) {
                    synchronized (store.lock) {
                        // putIdHash runs only for device type 2, before the pending lookup.
                        if (endPoint.deviceType == 2) {
                            store.putIdHash(endPoint);
                        }
                        EndPoint record = store.findPending(endPoint);
                        // A new end point starts listening, while one already pending is restarted
                        // with the fresh data; both paths receive the listener even when it is
                        // null.
                        if (record == null) {
                            store.startListening(endPoint, listener, advData.getApps());
                        } else {
                            store.restartListening(endPoint, listener, advData.getApps());
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onUwbDeviceFound(@NonNull BluetoothDevice device, int rssi, @NonNull byte[] scanResult) {
        MiConnectService service = MiConnectService.instance;
        // Beacons are dropped while the service instance is null or its UWB governor is not
        // running; exceptions from the helper are logged and not rethrown.
        if (service != null && service.uwbGovernor.isRunning()) {
            try {
                UwbBleAdvHelper.getInstance(context).handleWakeUpBeacon(device, scanResult);
            } catch (Exception e) {
                Logger2.error("BleBackgroundListenerWrapper", "Uwb BleBackGround fail");
                Logger2.error("BleBackgroundListenerWrapper", e.getMessage());
            }
        }
    }
}
