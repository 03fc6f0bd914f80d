/*
 * Stores the current device, its model, its connect state, per-device disconnect flags and
 * per-device info strings in the app's default SharedPreferences. Each getter reads directly from
 * preferences. Each setter commits with apply, which writes to disk asynchronously while later
 * reads in the same process already see the new value.
 */
package com.xiaomi.wearable.core.server

import android.preference.PreferenceManager
import bluetooth.BluetoothUtils

object DeviceInfoManager {

    private const val KEY_DEFAULT_DEVICE = "current_device"
    private const val KEY_DISCONNECT_DEVICE = "disconnect_device_"
    private const val KEY_CONNECT_STATE = "connect_state"
    private const val KEY_DEFAULT_DEVICE_MODEL = "current_device_model"

    /**
     * Device info is stored under the raw did as key, in the same key space as the fixed keys
     * above.
     */
    fun addDeviceInfo(did: String, deviceInfo: String) {
        PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
            .edit().putString(did, deviceInfo).apply()
    }

    fun getCurrentDeviceDid(): String? {
        // An unset key returns the default given here rather than null.
        return PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
            .getString(KEY_DEFAULT_DEVICE, "")
    }

    fun getCurrentDeviceModel(): String? {
        return PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
            .getString(KEY_DEFAULT_DEVICE_MODEL, "")
    }

    fun getDeviceConnectState(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
            .getBoolean(KEY_CONNECT_STATE, false)
    }

    fun getDeviceInfo(did: String): String? {
        return PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
            .getString(did, "")
    }

    /**
     * Example: did "abc" is read from key "disconnect_device_abc", the same key
     * setDisconnectDevice writes.
     */
    fun isDisconnectDevice(did: String): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
            .getBoolean(KEY_DISCONNECT_DEVICE + did, false)
    }

    fun removeDeviceInfo(did: String) {
        PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
            .edit().apply {
                // Only the info entry is removed; the did's disconnect flag stays stored.
                remove(did)
            }.apply()
    }

    fun setCurrentDeviceInfo(did: String) {
        PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
            .edit().putString(KEY_DEFAULT_DEVICE, did).apply()
    }

    fun setDeviceConnectState(connected: Boolean, model: String) {
        // These are two separate edits, so the connect flag and the model are not written as one
        // unit.
        PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
            .edit().putBoolean(KEY_CONNECT_STATE, connected).apply()
        PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
            .edit().putString(KEY_DEFAULT_DEVICE_MODEL, model).apply()
    }

    fun setDisconnectDevice(did: String, disconnect: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
            .edit().putBoolean(KEY_DISCONNECT_DEVICE+ did,disconnect).apply()
    }
}
