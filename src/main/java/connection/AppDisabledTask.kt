package connection

import com.xiaomi.wearable.wear.api.BleWearApiCall

/**
 * A BLE wear connect step that discovers the GATT services of [wearApiCall]'s device. While
 * [discovering], BleServiceRunnable (kind 2) ends a discovery that took too long with an error and
 * a new GATT manager.
 */
interface AppDisabledTask {
    val tag: String
    val discovering: Boolean
    val wearApiCall: BleWearApiCall

    fun onError(code: Int, message: String)
}
