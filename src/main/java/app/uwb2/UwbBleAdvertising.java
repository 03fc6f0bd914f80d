/*
 * Wraps a UWB BLE advertiser whose LE advertiser handle is taken from the system Bluetooth adapter
 * at construction, and stops its advertising set on request. A missing context, manager, adapter
 * or LE advertiser is logged rather than thrown and leaves the handle null; stopAdvertising then
 * logs and returns. callback is a public field that is set from outside.
 */
package app.uwb2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import app.ble3.Logger2;
import app.uwb.task.UwbAdapterManager;

import com.xiaomi.mi_connect_service.ResultCode;
import advertising.UwbAdvertisingManager;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleAdvertiser;

public final class UwbBleAdvertising {
    /**
     * Must hold a UwbAdapterManager.UwbAdvListenerImpl, because AdvertisingListener casts it
     * without checking the type.
     */
    public UwbAdvListener callback;

    /**
     * Created on every constructor path, so this field is never null; only the LE advertiser
     * inside it may be.
     */
    public final UwbBleAdvertiser advertiser;

    public UwbBleAdvertising(Context uwbContext) {
        // 初始化一个广播
        UwbBleAdvertiser advertiser = new UwbBleAdvertiser();
        if (uwbContext == null) {
            Logger2.d("UwbBleAdvertising", "Context is null");
        }
        else {
            // 获取蓝牙系统服务
            BluetoothManager bluetoothManager = (BluetoothManager) uwbContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Logger2.d("UwbBleAdvertising", "Bluetooth Service is null");
            }
            else {
                BluetoothAdapter adapter = bluetoothManager.getAdapter();
                if (adapter == null) {
                    Logger2.d("UwbBleAdvertising", "Adapter is null");
                }
                else {
                    // getBluetoothLeAdvertiser can return null, for example when Bluetooth is off.
                    // The null is stored and checked again when advertising is stopped.
                    BluetoothLeAdvertiser BLeadvertiser = adapter.getBluetoothLeAdvertiser();
                    advertiser.advertiser = BLeadvertiser;
                    if (BLeadvertiser == null) {
                        Logger2.d("UwbBleAdvertising", "Advertiser is null");
                    }
                }
            }
        }
        this.advertiser = advertiser;
    }

    /**
     * 用于停止广播
     */
    public final void stopAdvertising() {

        // Stops only when the LE advertiser and listener are set and the adapter is on. Otherwise
        // it logs and returns without error. The set is stopped through advertiser.advertisingSetCallback.
        UwbBleAdvertiser advertiester = advertiser;

        if (advertiester == null) {
            Logger2.d("UwbAdvertising", "UWB Advertising stop wake up fail");
        }
        else {
            BluetoothLeAdvertiser bluetoothLeAdvertiser = advertiester.advertiser;
            if (bluetoothLeAdvertiser == null) {
                Logger2.d("UwbBleAdvertising", "mAdvertiser is null");
            }
            else {
                if (advertiester.listener == null)
                    Logger2.d("UwbBleAdvertising", "mCallBack is null");
                else {
                    if (!UwbBleAdvertiser.checkAdapterStateOn()) {
                        Logger2.d("UwbBleAdvertising", "Adapter state abnormal");
                    } else {
                        bluetoothLeAdvertiser.stopAdvertisingSet(advertiester.advertisingSetCallback);
                    }
                }
            }
        }
    }

    public final class AdvertisingListener implements UwbAdvertisingManager.AdvertisingCallback {
        @Override
        public final void onAdvertisingResult() {
            UwbAdapterManager.UwbAdvListenerImpl cba = ((UwbAdapterManager.UwbAdvListenerImpl)callback);
            ResultCode resultCode = ResultCode.START_DISCOVERY_SUCCESS;
            int code = resultCode.getCode();
        }
    }

}
