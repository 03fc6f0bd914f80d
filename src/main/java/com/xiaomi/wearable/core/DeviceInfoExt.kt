/*
 * Converts DeviceInfo to and from JSON with one shared Gson instance, and treats a device as valid
 * when its address is non-empty.
 */
package com.xiaomi.wearable.core

import com.google.gson.Gson

val gson = Gson()

fun String.convertToDevice(): DeviceInfo? {
    return gson.fromJson(this, DeviceInfo::class.java)
}

fun DeviceInfo.convertToJson(): String {
    return gson.toJson(this)
}

fun DeviceInfo.isValid() = !address.isNullOrEmpty()
