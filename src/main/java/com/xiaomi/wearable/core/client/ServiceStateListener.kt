package com.xiaomi.wearable.core.client

/**
 * Told the state of the wear core service binding (1: ready).
 */
fun interface ServiceStateListener {
    fun onCoreServiceState(state: Int)
}
