/*
 * Runs one deferred task picked by an integer kind, on a target cast to the type that kind
 * expects. Kind 0 restarts an offload scanner after its binder died, kind 1 reports a networking
 * start as complete, and kind 2 handles a service discovery timeout. Every other value loads
 * static app config and passes the loaded ids to the registered callbacks.
 */
package com.wrapper.ble

import android.os.Handler
import android.os.Looper
import app.config2.AppEnabledConsumer
import app.config2.AppStaticConfigManager
import app.config2.NonNullAppFilter
import com.xiaomi.continuity.networking.service.NetworkingService
import com.xiaomi.wearable.core.logger
import connection.AppDisabledTask
import gatt.GattFactory
import app.ble3.Logger2

/**
 * Runs one of several small tasks on [target], picked by [kind].
 */
class BleServiceRunnable(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            
            0 -> OffloadScanner.invokeBinderDiedRestart(target as OffloadScanner)
            
            1 -> NetworkingService.notifyStartCompleted(target as NetworkingService)
            
            2 -> {
                val task = target as AppDisabledTask
                logger.i(task.tag, "discoverServiceTimeoutRunnable: ")
                // The timeout acts only while discovery is still flagged as running; otherwise the
                // run ends after the log line.
                if (task.discovering) {
                    task.onError(2016, "discover service timeout")
                    val call = task.wearApiCall
                    logger.i("WearApiCall", "resetBleManager() called")
                    if (call.bleManager != null) {
                        // The current manager, if any, is closed before a new one is built from
                        // the same device info.
                        call.bleManager!!.close()
                    }
                    val info = call.deviceInfo
                    // The rebuilt manager prefers a proxy connection only when the device info
                    // asks for it and the device is in local bind mode.
                    val proxyFirst = info.proxyConnectionFirst && info.isLocalBindMode()
                    call.bleManager = GattFactory.create(info, call.largeMtuSupported, proxyFirst)
                }
            }
            
            else -> {
                val outer = target as AppStaticConfigManager
                val launcherApps = outer.launcherApps
                val callback = outer.packageCallback
                // The handler is bound to the main looper, so package callbacks are delivered on
                // the main thread.
                val handler = Handler(Looper.getMainLooper())
                launcherApps.registerCallback(callback, handler)
                val appIds = outer.loadStaticConfig(null)
                Logger2.info("AppStaticConfigManager: ", "initConfig appIds $appIds")
                // Callbacks that pass NonNullAppFilter each go to an AppEnabledConsumer built from
                // the freshly loaded app ids.
                outer.callbacks.stream()
                    .filter(NonNullAppFilter())
                    .forEach(AppEnabledConsumer(appIds))
                for ((appId, config) in outer.configs) {
                    Logger2.debug("AppStaticConfigManager: ", "appid: $appId Config: $config")
                }
            }
        }
    }
}
