package com.xiaomi.wearable.core.client

/**
 * Debug log sink the host hands to [IMiWearCoreClient.init].
 */
interface Logger {
    fun d(tag: String, string: String)
    fun i(tag: String, string: String)
    fun w(tag: String, string: String)
    fun e(tag: String, string: String)
    fun e(tag: String, string: String, throwable: Throwable)
}
