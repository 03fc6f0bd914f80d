/*
 * Picks the WearApiCall implementation for a device from its flags, which are tested in a fixed
 * order, and logs the device it served. createApiCall gives BLE and local-bind devices a
 * BleWearApiCall, or an SppWearApi when the device is an earphone, and gives dual devices an
 * SppWearApi. createThirdPartyApiCall applies the same earphone split to local-bind and jump-scale
 * devices. In both methods, a device that matches no branch raises IllegalArgumentException naming
 * its type.
 */
package com.xiaomi.wearable.core.server

import android.os.Handler
import android.os.Looper
import app.spp.MessageSender
import com.xiaomi.wearable.core.DeviceInfo
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.wear.api.BleWearApiCall
import com.xiaomi.wearable.wear.api.CapabilityWearApiCall
import com.xiaomi.wearable.wear.api.SppWearApi
import com.xiaomi.wearable.wear.api.WearApiCall
import com.xiaomi.wearable.wear.api.WearApiMarker
import kotlin.jvm.JvmStatic

object ApiCallFactory {
    private const val TAG = "ApiCallFactory"

    @JvmStatic
    fun createApiCall(device: DeviceInfo): WearApiCall<*> {
        // Conditions are checked top to bottom, so a device that is both BLE and dual always lands
        // in the first branch.
        val apiCall = when {
            device.isBle() || device.isLocalBindMode() -> {
                if (device.isEarphone()) {
                    logger.i(TAG, "createApiCall() called with:  device.isEarphone()")
                    SppWearApi(device)
                } else {
                    BleWearApiCall(device)
                }
            }
            device.isDual() -> {
                SppWearApi(device)
            }
            else -> {
                throw IllegalArgumentException("product type is not support, type = ${device.type}")
            }
        }
        logger.i(TAG, "createApiCall() called with: device $device")
        return apiCall
    }

    fun createThirdPartyApiCall(
        device: DeviceInfo,
        api: WearApiMarker?
    ): WearApiCall<*> {
        val wearApiCall: WearApiCall<*>
        when {
            device.isLocalBindMode() || device.isJumpScale() -> {
                wearApiCall = if (device.isEarphone()) {
                    SppWearApi(device)
                } else {
                    BleWearApiCall(device)
                }
            }
            device.isWearOs() || device.isHuaMi() || device.isBloodSugar() -> {
                // A null api aborts with IllegalArgumentException before any call object or sender
                // is built.
                api ?: throw IllegalArgumentException("product api is null, type: ${device.type}")
                val capabilityApiCall = CapabilityWearApiCall(device)
                val sppApi = MessageSender(device, capabilityApiCall)
                // The sender's handler is bound to the main looper, so work posted to it runs on
                // the main thread.
                sppApi.mHandler = Handler(Looper.getMainLooper())
                // no api call is handed back for these device types
                throw NullPointerException()
            }
            else -> {
                throw IllegalArgumentException("product type is not support, type = ${device.type}")
            }
        }
        logger.i(TAG, "createApiCall() called with: device $device")
        return wearApiCall
    }
}
