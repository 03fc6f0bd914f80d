package com.xiaomi.wearable.core

/**
 * Report sink the host hands to the wear core.
 */
fun interface IReporter {
    fun report(event: String, params: Map<String, *>)
}
