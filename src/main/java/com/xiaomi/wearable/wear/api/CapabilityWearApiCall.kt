/*
 * Adapts WearApiCall for a device with no third-party API: connecting and disconnecting go
 * straight to mConnection, internalConnect only logs, and newTaskQueue, getSpecificModel and
 * getDeviceCapability throw instead of returning a value.
 */
package com.xiaomi.wearable.wear.api

import com.xiaomi.wearable.core.CapabilityCallback
import com.xiaomi.wearable.core.DeviceInfo
import com.xiaomi.wearable.core.client.CipherLogUtils
import com.xiaomi.wearable.core.logger
import app.spp.ThirdPartyApiHandler
import app.wear.task.WearTaskController

/**
 * Capability-only wear API call. Several callbacks run the base behaviour and then
 * fail with a [NullPointerException].
 */
class CapabilityWearApiCall(deviceInfo: DeviceInfo) :
    WearApiCall<ThirdPartyApiHandler>(deviceInfo), CapabilityCallback {
    /**
     * The callback is only logged and never invoked here, so a caller waiting on it gets no result
     * from this method.
     */
    override fun internalConnect(require: Boolean, connectCallback: ConnectCallback) {
        logger.i("WearApiCall", "internalConnect() called with: callback = " + connectCallback)
    }

    override fun newTaskQueue(): WearTaskController {
        // No third-party API is available here, so no task queue can be created
        throw NullPointerException("thirdPartyApi")
    }

    override fun connect() {
        mConnection.connect2(1, true, false)
    }

    override fun disconnect() {
        mConnection.disconnect(false)
    }

    /**
     * Removing the bond does nothing for this call type.
     */
    override fun removeBond() {
    }

    override fun getSpecificModel(): Boolean {
        throw NullPointerException()
    }

    override fun getDeviceCapability(): Int {
        throw NullPointerException()
    }

    /**
     * The base class receives the value before the exception is thrown, so the stored capability
     * is updated even though the caller sees a failure.
     */
    override fun setDeviceCapability(require: Int) {
        CipherLogUtils.logWithIndex("setDeviceCapability() called with: deviceCapability = ", require, logger, "WearApiCall")
        super.setDeviceCapability(require)
        throw NullPointerException()
    }

    override fun onDeviceCapabilityChanged(require: Int) {
        setDeviceCapability(require)
        throw NullPointerException()
    }

    /**
     * Returns the constant 0 without asking the device.
     */
    override fun getVersion(): Int {
        return 0
    }

    override fun onUpdate(deviceInfo: DeviceInfo) {
        super.onUpdate(deviceInfo)
        throw NullPointerException()
    }

    override fun destroy() {
        super.destroy()
        throw NullPointerException()
    }

    override fun setCurrent(require: Boolean) {
        super.setCurrent(require)
        throw NullPointerException()
    }
}
