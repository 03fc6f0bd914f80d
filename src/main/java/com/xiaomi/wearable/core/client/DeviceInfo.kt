package com.xiaomi.wearable.core.client

/** The current device as the client hands it out: name, model, lyra type, "BLE" or "BR", did. */
data class DeviceInfo(
    val deviceName: String,
    val model: String,
    val deviceType: Int,
    val channel: String,
    val did: String
)
