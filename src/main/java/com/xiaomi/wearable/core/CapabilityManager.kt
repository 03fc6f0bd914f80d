/*
 * Persists capability values in the app's default SharedPreferences: one app-wide Int, plus
 * per-device values in three versions keyed by device id. Each getter returns 0 when nothing is
 * stored. Setters write with apply(), which updates the in-memory copy at once and writes to disk
 * in the background.
 */
package com.xiaomi.wearable.core

import android.preference.PreferenceManager
import bluetooth.BluetoothUtils

object CapabilityManager {
    private const val KEY_APP_CAPABILITY = "key_app_capability"
    private const val KEY_DEVICE_CAPABILITY = "key_device_capability"

    fun getAppCapabilities(): Int {
        return PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
            .getInt(KEY_APP_CAPABILITY, 0)
    }

    fun getDeviceCapabilities(did: String): Int {
        // Example key: did "abc" gives "key_device_capability-v1-abc". V2 and V3 differ only in
        // the version tag, so the three versions never share an entry.
        val key = "$KEY_DEVICE_CAPABILITY-v1-$did"
        return PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
            .getInt(key, 0)
    }

    fun getDeviceCapabilitiesV2(did: String): Int {
        val key = "$KEY_DEVICE_CAPABILITY-v2-$did"
        return PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
            .getInt(key, 0)
    }

    /**
     * V3 is stored as a Long, and reading a key with the wrong typed getter throws
     * ClassCastException, so V3 must be read and written only through its Long methods.
     */
    fun getDeviceCapabilitiesV3(did: String): Long {
        val key = "$KEY_DEVICE_CAPABILITY-v3-$did"
        return PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext())
            .getLong(key, 0)
    }

    fun setAppCapabilities(appCapabilities: Int) {
        PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext()).edit()
            .putInt(KEY_APP_CAPABILITY, appCapabilities).apply();
    }

    fun setDeviceCapabilities(did: String, deviceCapability: Int) {
        val key = "$KEY_DEVICE_CAPABILITY-v1-$did"
        PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext()).edit()
            .putInt(key, deviceCapability).apply();
    }

    fun setDeviceCapabilitiesV2(did: String, deviceCapability: Int) {
        val key = "$KEY_DEVICE_CAPABILITY-v2-$did"
        PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext()).edit()
            .putInt(key, deviceCapability).apply();
    }

    fun setDeviceCapabilitiesV3(did: String, deviceCapability: Long) {
        val key = "$KEY_DEVICE_CAPABILITY-v3-$did"
        PreferenceManager.getDefaultSharedPreferences(BluetoothUtils.getContext()).edit()
            .putLong(key, deviceCapability).apply();
    }
}
