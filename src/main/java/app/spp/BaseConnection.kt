package app.spp

import android.os.Handler
import android.os.Looper
import app.tasks.TaskRunnable
import com.xiaomi.wearable.core.DeviceInfo
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.wear.api.WearApiCall

/**
 * Connection state of one wear device under its WearApiCall: a connect attempt (connect2), its
 * result, disconnects, and retries posted on workHandler as TaskRunnable(this, 1) by retryPolicy.
 */
abstract class BaseConnection(deviceInfo: DeviceInfo, @JvmField val apiCall: WearApiCall<*>) : Connection {
    @JvmField val logTag: String = javaClass.simpleName
    @JvmField var currentConnectedDevice: DeviceInfo? = deviceInfo
    @JvmField var workHandler: Handler = Handler(Looper.getMainLooper())
    @JvmField var connectMode = 0
    @JvmField var retryPolicy: IntervalRetryPolicy? = null
    @Volatile @JvmField var connecting = false
    private var active = true
    private var authConnected = false
    private var retryTimes = 0
    private val retryRunnable = TaskRunnable(this, 1)

    abstract fun connect()

    /** mode is the connect source (1 by the client, 2 a retry); resetRetry starts the retry count anew. */
    fun connect2(mode: Int, resetRetry: Boolean, activate: Boolean) {
        logger.i(logTag, "connect2() mode = $mode, resetRetry = $resetRetry, activate = $activate")
        if (activate) active = true
        if (resetRetry) retryTimes = 0
        workHandler.removeCallbacks(retryRunnable)
        if (connecting || isConnected()) return
        connectMode = mode
        connecting = true
        ConnectStateObserver.notify(currentConnectedDevice?.did, ConnectStateObserver.STATE_CONNECTING, 0, retryTimes)
        connect()
    }

    fun canConnect(): Boolean = active && !connecting && !isConnected()

    fun setActive(active: Boolean) {
        this.active = active
        if (!active) workHandler.removeCallbacks(retryRunnable)
    }

    fun isAuthConnected(): Boolean = authConnected && isConnected()

    fun update(deviceInfo: DeviceInfo) {
        currentConnectedDevice = deviceInfo
    }

    open fun disconnect(switchDev: Boolean) {
        logger.i(logTag, "disconnect() switchDev = $switchDev")
        if (switchDev) active = false
        workHandler.removeCallbacks(retryRunnable)
    }

    fun onConnectSuccess() {
        logger.i(logTag, "onConnectSuccess()")
        connecting = false
        authConnected = true
        retryTimes = 0
        ConnectStateObserver.notify(currentConnectedDevice?.did, ConnectStateObserver.STATE_CONNECTED, 0, 0)
        apiCall.onConnected()
        apiCall.onConnectSuccessInternal()
    }

    fun onConnectFailure(code: Int, msg: String) {
        logger.i(logTag, "onConnectFailure() code = $code, msg = $msg")
        connecting = false
        authConnected = false
        ConnectStateObserver.notify(currentConnectedDevice?.did, ConnectStateObserver.STATE_FAILED, code, retryTimes)
        apiCall.onConnectFailureInternal(code)
        retryIfNeed(code)
    }

    fun onDisconnect(code: Int, msg: String) {
        logger.i(logTag, "onDisconnect() code = $code, msg = $msg")
        connecting = false
        authConnected = false
        ConnectStateObserver.notify(currentConnectedDevice?.did, ConnectStateObserver.STATE_DISCONNECTED, code, retryTimes)
        if (apiCall.isConnected()) apiCall.onDisconnected()
        retryIfNeed(code)
    }

    /** 2008 is an active disconnect or a device switch: it is not retried, nor any code without a policy. */
    open fun needRetryConnect(code: Int): Boolean = active && code != 2008 && retryPolicy != null

    /** With Bluetooth off no retry can succeed: pending retries are dropped. */
    open fun onBluetoothClose() {
        workHandler.removeCallbacks(retryRunnable)
    }

    private fun retryIfNeed(code: Int) {
        if (!needRetryConnect(code)) return
        val delay = retryPolicy!!.delay(retryTimes)
        if (delay < 0) return
        retryTimes++
        workHandler.postDelayed(retryRunnable, delay)
    }
}
