/*
 * Declares two third-party hooks: registering device info with an optional API marker, and sending
 * the file at path to a device.
 */
package com.xiaomi.wearable.core.client

import com.xiaomi.wearable.core.DeviceInfo
import com.xiaomi.wearable.wear.api.ReadyListener
import com.xiaomi.wearable.wear.api.WearApiMarker

interface ThirdPartySupport {

    fun addThirdDeviceInfo(deviceInfo: DeviceInfo, api: WearApiMarker?)

    fun sendThirdFile(did: String, type: Int, detailType: Int, path: String, callback: ReadyListener)
}
