/*
 * Starts and stops a device-info BLE scan through a wrapped scanner object that supplies the LE
 * scanner, adapter, settings and scan callback. Both methods act only when the LE scanner exists
 * and the adapter reports STATE_ON, and they catch every exception, so nothing reaches the caller.
 * Start also requires the wrapper's discovery callback to be set; stop does not.
 */
package app.uwb2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.content.Context;

import app.ble3.Logger2;

import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleAdvHelper;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.WakeUpDiscoveryCallback;

import java.util.ArrayList;

/**
 *  开始与停止扫描设备信息（startDeviceInfoDiscovery 与 stopDeviceInfoDiscovery）
 */
public final class UwbBleDiscovery {
    /**
     * Has the same simple name as this class, hence the fully qualified type. The scanner locals
     * in the methods hide this field and refer to the LE scanner.
     */
    public final com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleDiscovery scanner;
    public final UwbBleAdvHelper bluetoothHelper;
    public final WakeUpDiscoveryCallback callbackHolder;

    public UwbBleDiscovery(Context uwbContext) {
        this.scanner = new com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleDiscovery(uwbContext);
        this.bluetoothHelper = UwbBleAdvHelper.getInstance(uwbContext);
        this.callbackHolder = new WakeUpDiscoveryCallback();
    }

    // 开始使用蓝牙扫描（开始扫描设备信息）
    public final void startDeviceInfoDiscovery() {
        if (scanner.discoveryCallback == null) {
            Logger2.d("UwbBleDiscovery", "startDeviceInfoDiscovery: mCallback is null");
        } else {
            Logger2.d("UwbBleDiscovery", "startDeviceInfoDiscovery: startScan");
            // From here on, scanner is the BluetoothLeScanner; this.scanner is still the wrapper.
            BluetoothLeScanner scanner = this.scanner.bluetoothLeScanner;
            if (scanner == null) {
                Logger2.d("UwbBleDiscovery", "startDeviceInfoDiscovery: mScanner is null");
            } else {
                // 设置扫描过滤（不过滤）.
                ArrayList<ScanFilter> scanFilters = new ArrayList<>();
                try {
                    BluetoothAdapter mBluetoothAdapter = this.scanner.bluetoothAdapter;
                    if (mBluetoothAdapter != null) {
                        int state = mBluetoothAdapter.getState();
                        // 12 is the value of BluetoothAdapter.STATE_ON, the constant that stop
                        // checks by name; in any other state the scan is skipped without a log
                        // line.
                        int stateOn = 12;
                        if (state == stateOn) {
                            // Results go to deviceInfoScanCallback; discoveryCallback is only
                            // checked for null.
                            scanner.startScan(scanFilters, this.scanner.scanSettings, this.scanner.deviceInfoScanCallback);
                        }
                    }
                } catch (IllegalStateException e) {
                    // Covers an adapter that leaves the on state after the check; it is logged
                    // separately from other failures.
                    Logger2.d("UwbBleDiscovery", "startDeviceScan process under abnormal BtState");
                } catch (Exception e2) {
                    Logger2.d("UwbBleDiscovery", "startDeviceScan Exception occurs: " + e2.getMessage());
                }
            }
        }
    }

    // 停止使用蓝牙扫描（停止扫描设备信息）
    public final void stopDeviceInfoDiscovery() {
        Logger2.d("UwbBleDiscovery", "stopDeviceInfoDiscovery: stopScan");
        BluetoothLeScanner scanner = this.scanner.bluetoothLeScanner;
        if (scanner == null) {
            Logger2.d("UwbBleDiscovery", "stopDeviceInfoDiscovery: mScanner is null");
        } else {
            try {
                BluetoothAdapter mBluetoothAdapter = this.scanner.bluetoothAdapter;
                if (mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    // Passes the same deviceInfoScanCallback that start used, because the platform
                    // identifies the scan to stop by that callback.
                    scanner.stopScan(this.scanner.deviceInfoScanCallback);
                }
            } catch (IllegalStateException e) {
                Logger2.d("UwbBleDiscovery", "stopDeviceScan process under abnormal BtState");
            } catch (Exception e2) {
                Logger2.d("UwbBleDiscovery", "stopDeviceScan Exception occurs: " + e2.getMessage());
            }
        }
    }

}
