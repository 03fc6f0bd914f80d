package app.spp

import com.xiaomi.wearable.wear.api.AuthCallback

/** Auth result of an SPP connection: 2001 (link up) is progress, 2004 device ready, others fail. */
class SppAuthCallbackWrapper(private val connection: SppConnection) : AuthCallback {
    override fun onError(errorCode: Int, message: String) {
        when (errorCode) {
            2001 -> {}
            2004 -> {
                connection.connectState = 2004
                connection.onConnectSuccess()
            }
            else -> connection.onConnectFailure(errorCode, message)
        }
    }
}
