package gatt

import app.ble.miui.BleGatt
import app.ble.miui.DeviceSession
import app.ble.miui.GattManager
import app.ble2.BleChannelManager
import bluetooth.BluetoothUtils
import com.xiaomi.wearable.core.DeviceInfo

/**
 * Makes the GATT client of a BLE wear call: through the system Bluetooth proxy (GattManager) when the
 * device asks for proxy first, else a direct link (DeviceSession); both report to the channel manager.
 */
object GattFactory {
    @JvmStatic
    fun create(deviceInfo: DeviceInfo, largeMtu: Boolean, proxyFirst: Boolean): BleGatt {
        val callback = BleChannelManager.instance.deviceCallback
        return if (proxyFirst) GattManager(BluetoothUtils.getContext(), callback, largeMtu)
        else DeviceSession(BluetoothUtils.getContext(), callback, largeMtu)
    }
}
