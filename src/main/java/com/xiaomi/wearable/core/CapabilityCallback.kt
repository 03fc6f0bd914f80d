package com.xiaomi.wearable.core

/** Told when a device reports new capabilities. */
interface CapabilityCallback {
    fun onDeviceCapabilityChanged(require: Int)
}
