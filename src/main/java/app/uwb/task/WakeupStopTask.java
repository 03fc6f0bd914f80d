/*
 * Ends a wake-up session when the governor is in state 3001 or 3101, and does nothing in any other
 * state. State 3101 first stops the BLE wake-up scan and uses roleType 0, while 3001 uses roleType
 * 1. Both then call stopScan on the adapter manager, set the state to 3002 on success or 1 on
 * failure, and clear pendingRunnable.
 */
package app.uwb.task;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;

import app.ble3.Logger2;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleDiscovery;
import com.xiaomi.mi_connect_service.uwbController.UwbControllerHandler;
import text.StringFormatter;

public final class WakeupStopTask implements Runnable {
    public final UwbControllerHandler governor;
    public WakeupStopTask(UwbControllerHandler governor) {
    	this.governor = governor;
    }
    @Override
    public final void run() {
		UwbControllerHandler uwbGovernor = governor;
        int state = uwbGovernor.state;
        if (state == 3001 || state == 3101) {
        	UwbAdapterManager uwbAdapterManager = uwbGovernor.adapterManager;
            int roleType = 0;
            int ret = -1;
            // Without an adapter manager the task returns before touching the state or
            // pendingRunnable.
            if (uwbAdapterManager == null) {
                Logger2.d("UwbGovernor", "Uwb controller is null");
                return;
            }
            if (state == 3101) {
            	roleType = 0;
                app.uwb2.UwbBleDiscovery uwbScanner = uwbAdapterManager.uwbScanner;
                if (uwbScanner == null) {
                    Logger2.d("UwbController", "stop Ble Discovery fail");
                } else {
                    UwbBleDiscovery uwbBleDiscovery = uwbScanner.scanner;
                    BluetoothLeScanner mScanner = uwbBleDiscovery.bluetoothLeScanner;
                    if (mScanner == null) {
                        Logger2.d("UwbBleDiscovery", "stopUwbWakeupDiscovery: mScanner is null");
                    } else {
                        try {
                            BluetoothAdapter mBluetoothAdapter = uwbBleDiscovery.bluetoothAdapter;
                            // The scanner is stopped only when the adapter reports STATE_ON; any
                            // exception is logged, and the stopScan call below still runs.
                            if (mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                                mScanner.stopScan(uwbBleDiscovery.wakeUpScanCallback);
                            }
                        } catch (IllegalStateException unused) {
                            Logger2.d("UwbBleDiscovery", "stopWakeUpScan process under abnormal BtState");
                        } catch (Exception e) {
                            Logger2.d("UwbBleDiscovery", "stopWakeUpScan Exception occurs: " + e.getMessage());
                        }
                    }
                }
            } else {
            	roleType = 1;
            }
            // ret becomes 0 only when stopScan returns true, and otherwise stays at -1.
            if (uwbGovernor.adapterManager.stopScan(roleType, "com.xiaomi.mi_connect_service", uwbGovernor.handler)) {
                ret = 0;
            }
            Logger2.e("UwbGovernor", StringFormatter.format(roleType, ret, "", ""));
            if (ret == 0) {
            	uwbGovernor.state = 3002;
            } else {
            	uwbGovernor.state = 1;
            }
            uwbGovernor.pendingRunnable = null;
        }
    }
}
