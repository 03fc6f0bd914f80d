/*
 * Watches a content setting and, on each change, reloads the service's device name from
 * DeviceConstants and then asks the advertising manager to update advertising. The work runs on
 * the service's executor rather than on the observer's handler thread, and the name is always set
 * before advertising is updated.
 */
package com.xiaomi.mi_connect_service

import android.database.ContentObserver
import android.os.Handler
import app.ble3.DeviceConstants
import app.ble3.Logger2

class NameSettingObserver(private val service: MiConnectService, handler: Handler) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        val updater =
            Runnable {
                service.deviceName = DeviceConstants.getDeviceName(service.applicationContext)
                Logger2.debug("MiConnectService", "name is ${service.deviceName}")
                service.advertisingManager.updateAdvertising(471)
            }

        service.executor.execute(updater)
    }
}
