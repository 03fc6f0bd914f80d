package com.xiaomi.wearable.core.client

/**
 * Receives the data a device sends on a type; true when it was taken.
 */
fun interface IDataHandler {
    fun handleData(did: String, type: Int, data: ByteArray): Boolean
}
