/*
 * Wakes the health app named by channel. startHealthApp lets through at most one call per 3
 * seconds, sends a permission-guarded broadcast, and 300 ms later starts the app's keep-alive
 * service on a handler thread. A failure to start the service is logged, never thrown.
 */
package com.xiaomi.wearable.core

import android.content.Intent
import bluetooth.BluetoothUtils

private const val ACTION_BLUETOOTH_NOTIFY_APP_DEVICE_FOUND = "android.miuibluetooth.action.notifyappdevicefound"

private const val TAG = "HealthAppKeeper"

/**
 * Epoch milliseconds of the last accepted startHealthApp call; the initial 0 lets the first call
 * through.
 */
private var last: Long = 0

private fun powerKeepBroadcast(func: () -> Unit) {
    logger.i(TAG, "powerKeepBroadcast() called ")
    // When channel is null, no broadcast is sent and func never runs.
    channel?.let {
        val intent = Intent(ACTION_BLUETOOTH_NOTIFY_APP_DEVICE_FOUND)
        intent.setPackage("com.miui.powerkeeper")
        intent.putExtra("thirdty_apps_start", it)
        intent.putExtra("event", 9)
        BluetoothUtils.getContext().sendBroadcast(intent, "miui.permission.USE_INTERNAL_GENERAL_API")
        BluetoothUtils.handlerThreadLazy.value.postDelayed(
            {
                func.invoke()
            }, 300
        )
    }
}

fun startHealthApp() {
    logger.i(TAG, "startHealthApp() called")
    // If a call is accepted at t=10000, a call at 12500 is dropped (a gap of 2500), while one at
    // 13001 passes (3001 > 3000).
    if (System.currentTimeMillis() - last > 3000) {
        last = System.currentTimeMillis()
        powerKeepBroadcast {
            startHealthService()
        }
    } else {
        logger.i(TAG, "startHealthApp() starting")
    }
}

internal fun startHealthService() {
    logger.i(TAG, "startHealthService() called")
    try {
        val intent = Intent("$channel.KeepAliveService.START")
        intent.setPackage(channel)
        BluetoothUtils.getContext().startService(intent)
    } catch (e: Exception) {
        logger.i(TAG, "startHealthApp() called, e: $e")
        e.printStackTrace()
    }
}
