/*
 * Runnable with two jobs chosen by the constructor used. Type 0 registers a BLE background scan
 * for a BackgroundScanManager. Type 1 checks whether a ConnectWorkflow sitting in an advanced
 * accept state over a hotspot or P2pGoClientChannel must fail. The payload field holds the manager
 * or the workflow and is cast back in run according to type.
 */
package app.discovery;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.continuity.proxy.BluetoothLeManager;

import app.ble3.Logger2;
import app.callback3.StateInfo;
import app.channel.AdvancedLocalAcceptState;
import app.channel.AdvancedRemoteAcceptState;
import app.channel.ConnectWorkflow;
import app.channel.HotspotWifiApSta;
import app.channel.P2pGoClientChannel;

public final class BackgroundTask implements java.lang.Runnable {
    public final int type;
    public final Object payload;

    public BackgroundTask(BackgroundScanManager manager) {
        this.type = 0;
        this.payload = manager;
    }

    public BackgroundTask(ConnectWorkflow workflow, StateInfo stateInfo) {
        this.type = 1;
        this.payload = workflow;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                BackgroundScanManager manager = (BackgroundScanManager) payload;
                manager.getClass();
                Logger2.debug("BleBackGround", "registerBackgroundScan");
                // An already-registered scan is left alone, so repeated tasks do not register
                // again while scanning stays true.
                if (manager.scanning) {
                    Logger2.debug("BleBackGround", "Ble Scan is Running!");
                } else {
                    boolean success = false;
                    // errorCode starts at -10, so scanning is set to false when the nearby service
                    // cannot be resolved; only a return value of 0 from registerBackgroundScan
                    // marks it true.
                    int errorCode = -10;
                    Intent intent = new Intent();
                    intent.setAction("miui.bluetooth.mible.MiuiNearbyApiService");
                    intent.setPackage("com.xiaomi.bluetooth");
                    Context context = manager.context;
                    if (context == null || context.getPackageManager().resolveService(intent, 0) == null) {
                        Logger2.error("BleBackGround", "current device can not found MiuiNearbyApiService");
                    } else {
                        BluetoothLeManager leManager = BluetoothLeManager.getInstance(manager.context);
                        // The proxy stored here is the one AddFilterTask and RemoveFilterTask
                        // later use.
                        manager.leManager = leManager;
                        errorCode = leManager.registerBackgroundScan(manager.scanCallback);
                    }
                    if (errorCode == 0) {
                        success = true;
                    }
                    manager.scanning = success;
                }
                break;
            default:
                ConnectWorkflow workflow = (ConnectWorkflow) payload;
                // Both conditions must hold: for example, a local accept state on a
                // P2pGoClientChannel calls onError, while the same state on any other channel type
                // only logs.
                if ((workflow.currentState instanceof AdvancedRemoteAcceptState ||
                        workflow.currentState instanceof AdvancedLocalAcceptState) &&
                        (workflow.advancedChannel instanceof HotspotWifiApSta ||
                                workflow.advancedChannel instanceof P2pGoClientChannel)) {
                    Logger2.info("LevelHotspot", "handleHotspotConnect");
                    workflow.currentState.onError();
                } else {
                    Logger2.info("LevelHotspot", "not need handleHotspotConnect.");
                }
                break;
        }
    }
}
