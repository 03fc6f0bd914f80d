package com.xiaomi.wearable.wear.api

/**
 * A ConnectCallback that hands the connect result (status code and message) to [listener].
 */
class ResponseHandler(@JvmField val listener: Listener) : ConnectCallback {

    fun interface Listener {
        fun onResult(status: Int, message: String?)
    }
}
