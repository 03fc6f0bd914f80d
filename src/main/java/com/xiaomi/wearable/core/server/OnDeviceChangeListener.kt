package com.xiaomi.wearable.core.server

/** Told by the core when a device is removed or becomes the current one. */
interface OnDeviceChangeListener {
    fun onDeviceRemove(did: String)
    fun onCurrentDeviceChanged(did: String)
}
