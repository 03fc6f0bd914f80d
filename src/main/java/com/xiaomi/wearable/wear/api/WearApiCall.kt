/*
 * Serves as the per-device base for wearable API calls. Client requests become WearApiTask objects
 * that run on a WearTaskController queue, incoming device data goes to registered handlers through
 * a DataDispatcher, and capability bitmasks are cached in memory and in CapabilityManager.
 * Connection events control the queue: onConnected creates it on first use and opens it, and
 * onDisconnected marks it with state -3. While disconnected, a call fails at once through
 * task.onDisconnect. A callback for an unauthenticated connection that arrives while a connection
 * is in progress is held in waitingConnectionCallback until onConnectSuccessInternal or
 * onConnectFailureInternal handles it.
 */
package com.xiaomi.wearable.wear.api

import android.os.RemoteException
import android.text.TextUtils
import androidx.annotation.CallSuper
import androidx.annotation.Keep
import bluetooth.ChannelInfo
import com.xiaomi.wearable.core.CapabilityManager
import com.xiaomi.wearable.core.DeviceInfo
import com.xiaomi.wearable.core.ICallback
import com.xiaomi.wearable.core.IConnectionCallback
import com.xiaomi.wearable.core.IDataHandlerCore
import com.xiaomi.wearable.core.WearApiResult
import com.xiaomi.wearable.core.WearApiTask
import com.xiaomi.wearable.core.client.CipherLogUtils
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.core.server.DataDispatcher
import app.spp.BaseConnection
import app.spp.Connection
import app.wear.task.WearTaskController
import util.AddressUtils

@Keep
abstract class WearApiCall<C : BaseConnection>(deviceInfo: DeviceInfo) {

    /**
     * Assigned by subclasses. Reading it before assignment throws, and destroy, isAuthConnected,
     * getConnection, openUnauthConnection and onUpdate all read it.
     */
    protected lateinit var mConnection: C
    /**
     * Stays null until the first onConnected. It is volatile because call, cancel and the
     * connection events can run on different threads.
     */
    @Volatile
    protected var mQueue: WearTaskController? = null
    @JvmField
    protected var mDeviceInfo: DeviceInfo = deviceInfo


    /**
     * Built in init from the constructor's device info, and refreshed by onUpdate.
     */
    private val mDataDispatcher: DataDispatcher

    /**
     * For all three capability caches, zero means unset, so the getters fall back to
     * CapabilityManager.
     */
    private var deviceCapability = 0
    private var deviceCapabilityV2 = 0

    private var deviceCapabilityV3 = 0L


    /**
     * Written only by onConnected and onDisconnected, and read by call to choose between queueing
     * a task and failing it.
     */
    @Volatile
    private var mConnected: Boolean = false

    @JvmField
    var wearMode: Int = 0

    /**
     * Holds at most one waiting callback, so a second wait replaces the first.
     */
    @Volatile
    private var waitingConnectionCallback: IConnectionCallback? = null

    private var isCurrent: Boolean = false

    private var isDestroyed: Boolean = false

    init {
        logger.d(TAG, "WearApiCall() called with: did = [" + mDeviceInfo.did + "], address = [" + AddressUtils.toLogString(mDeviceInfo.address) + "]")
        this.mDataDispatcher = DataDispatcher(mDeviceInfo)
    }

    /**
     * Adapts the client callback through ApiCallAdapter and passes massId unchanged.
     */
    open fun massCall(massId: Int, type: Int, data: ByteArray, secure: Boolean, callback: ICallback, timeout: Int): Int {
        return call(type, data, secure, ApiCallAdapter(this, callback), timeout, massId)
    }

    /**
     * Uses massId -1. With a null callback the result is dropped, and a null result triggers the
     * !! assertion.
     */
    open fun call(type: Int, data: ByteArray?, secure: Boolean, callback: ICallback?, timeout: Int): Int {
        return call(type, data, secure, object : ApiCallback {
            override fun onCallback(result: WearApiResult?) {
                if (callback == null) return
                callbackClient(callback, result!!)
            }
        }, timeout, -1)
    }

    /**
     * The timeout is checked before any task is built, so a timeout of 0 throws
     * IllegalArgumentException. When disconnected, the task is still created so its id can be
     * returned and onDisconnect can report the failure. When connected but the queue is null, the
     * id is returned yet the task never runs.
     */
    private fun call(type: Int, data: ByteArray?, secure: Boolean, callback: ApiCallback, timeout: Int, massId: Int): Int {
        if (timeout <= 0) {
            throw IllegalArgumentException("timeout should larger than 0")
        }
        val task = WearApiTask(mQueue, type, data, secure, callback, timeout, massId)
        if (!mConnected) {
            logger.i(TAG, "call() mConnect = false, did = " + mDeviceInfo.did + " , call = " + this)
            task.onDisconnect()
        } else {
            if (mQueue != null) {
                mQueue!!.retry(task)
            } else {
                logger.i(TAG, "call: mQueue = null, discard task")
            }
        }
        return task.id
    }

    open fun unauthCall(
        address: String?,
        data: ByteArray?,
        secure: Boolean,
        callback: ICallback?,
        timeout: Int
    ) {
        logger.i(TAG, "unauthCall() called with: address = [" + AddressUtils.toLogString(address) + "]")
        // Example: getVersion() == 0 sends type 101, and any other version sends type 100. If not
        // connected, the client receives result code -3.
        if (isConnected()) {
            // The unauthenticated call type depends on the protocol version
            var type = 100
            if (getVersion() == 0) {
                type = 101
            }
            call(type, data, secure, callback, timeout)
            return
        }
        logger.e(TAG, "unauthCall: open unauthConnection first")
        callbackUnauth(callback)
    }

    /**
     * A RemoteException here is rethrown as RuntimeException, whereas callbackClient only prints
     * it.
     */
    private fun callbackUnauth(callback: ICallback?) {
        if (callback == null) {
            return
        }
        try {
            callback.onCallback(WearApiResult(-3))
        } catch (e: RemoteException) {
            throw RuntimeException(e)
        }
    }

    private fun callbackClient(callback: ICallback, result: WearApiResult) {
        try {
            // Skips delivery when the client's binder has died, so results for a departed client
            // are dropped quietly.
            if (!callback.asBinder().isBinderAlive) {
                return
            }
            callback.onCallback(result)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    open fun cancel(taskId: Int) {
        // Copies the volatile queue into a local so the null check and the use see the same
        // object. Cancelling works by forcing the task's timeout.
        val queue = mQueue
        if (queue == null) {
            logger.i(TAG, "cancel() queue is null [$taskId]")
            return
        }
        queue.setTimeout(taskId)
    }

    open fun isConnected(): Boolean {
        return mConnected
    }

    open fun isAuthConnected(): Boolean {
        return mConnection.isAuthConnected()
    }

    open fun isIDLE(): Boolean {
        return mQueue!!.isRunning()
    }

    abstract fun connect()

    abstract fun disconnect()

    abstract fun removeBond()

    abstract fun getVersion(): Int

    open fun getSpecificModel(): Boolean {
        return false
    }

    open fun addDeviceDataHandler(type: Int, deviceDataHandler: IDataHandlerCore) {
        logger.i(TAG, "addDeviceDataHandler() called with: deviceDataHandler = [$deviceDataHandler]")
        mDataDispatcher.register(type, deviceDataHandler)
    }

    open fun removeDeviceDataHandler(type: Int, deviceDataHandler: IDataHandlerCore) {
        mDataDispatcher.unregister(type, deviceDataHandler)
    }

    fun getDeviceInfo(): DeviceInfo {
        return mDeviceInfo
    }

    @CallSuper
    open fun destroy() {
        logger.i(TAG, "destroy: $this, did = ${mDeviceInfo.did}")
        // The flag is set first. onDisconnected then runs while connected so the queue receives
        // state -3 before it is destroyed, and after that the connection, the current flag and the
        // dispatcher are released.
        isDestroyed = true
        if (mConnected) {
            onDisconnected()
        }
        mQueue?.destroy()
        mConnection.setActive(false)
        setCurrent(false)
        mDataDispatcher.destroy()
    }

    @CallSuper
    open fun onConnected() {
        logger.i(TAG, "onConnected() did = " + mDeviceInfo.did + ", ref = " + this)
        mConnected = true
        // The queue is created once and reused across reconnects, and open() is called on every
        // connect.
        if (mQueue == null) {
            mQueue = newTaskQueue()
        }
        mQueue!!.open()
    }

    @CallSuper
    open fun onDisconnected() {
        logger.i(TAG, "onDisconnected: did = " + mDeviceInfo.did + ", ref = " + this)
        mConnected = false
        if (mQueue != null) {
            // -3 is the same code callbackUnauth reports, and it is applied to the queue's state
            // here.
            mQueue!!.setState(-3)
        }
        // Clears a shared static callback, which affects every WearApiCall instance.
        WearApiHolder.callback = null
    }

    open fun getConnection(): Connection {
        return mConnection
    }

    abstract fun newTaskQueue(): WearTaskController

    @CallSuper
    open fun handleData(type: Int, data: ByteArray): Boolean {
        CipherLogUtils.logWithIndex("handleData  type=", type, logger, TAG)
        try {
            mDataDispatcher.dispatchData(type, data)
        } catch (e: RemoteException) {
            logger.e(TAG, "handleData() error = [$type]", e)
        }

        return false
    }

    open fun setDeviceCapability(capability: Int) {
        // Updates the memory cache and, when the did is non-empty, stores the value through
        // CapabilityManager as well.
        deviceCapability = capability
        val did = mDeviceInfo.did
        if (!TextUtils.isEmpty(did)) {
            CapabilityManager.setDeviceCapabilities(did!!, capability)
        }
    }

    open fun getDeviceCapability(): Int {
        var capability = deviceCapability
        val did = mDeviceInfo.did

        // With an empty did the result is 0 even if a value is cached. Example: after
        // setDeviceCapability(5) with a non-empty did, this returns 5 without a lookup, and with
        // an empty did it returns 0.
        if (TextUtils.isEmpty(did)) {
            return 0
        }
        // A cached 0 falls back to the stored value, so a capability of 0 is always looked up.
        if (capability == 0) {
            capability = CapabilityManager.getDeviceCapabilities(did!!)
        }
        return capability
    }

    /**
     * Same caching rule as setDeviceCapability, kept in the V2 field.
     */
    open fun setDeviceCapabilityV2(capabilityV2: Int) {
        deviceCapabilityV2 = capabilityV2
        val did = mDeviceInfo.did
        if (!TextUtils.isEmpty(did)) {
            CapabilityManager.setDeviceCapabilitiesV2(did!!, capabilityV2)
        }
    }

    /**
     * Same lookup order as getDeviceCapability, using the V2 cache.
     */
    open fun getDeviceCapabilityV2(): Int {
        var capabilityV2 = deviceCapabilityV2
        val did = mDeviceInfo.did

        if (TextUtils.isEmpty(did)) {
            return 0
        }
        if (capabilityV2 == 0) {
            capabilityV2 = CapabilityManager.getDeviceCapabilitiesV2(did!!)
        }
        return capabilityV2
    }

    /**
     * Same caching rule, with a Long value.
     */
    open fun setDeviceCapabilityV3(capabilityV3: Long) {
        this.deviceCapabilityV3 = capabilityV3
        val did = mDeviceInfo.did
        if (!TextUtils.isEmpty(did)) {
            CapabilityManager.setDeviceCapabilitiesV3(did!!, capabilityV3)
        }
    }

    /**
     * Same lookup order, where the unset marker is 0L.
     */
    open fun getDeviceCapabilityV3(): Long {
        var capabilityV3 = deviceCapabilityV3
        val did = mDeviceInfo.did

        if (TextUtils.isEmpty(did)) {
            return 0
        }
        if (capabilityV3 == 0L) {
            capabilityV3 = CapabilityManager.getDeviceCapabilitiesV3(did!!)
        }
        return capabilityV3
    }

    open fun getAppCapability(): Int {
        return CapabilityManager.getAppCapabilities()
    }

    open fun setWearMode(mode: Int) {
        wearMode = mode
    }

    open fun connectionType(): Int {
        return 0
    }

    open fun getChannelInfo(): ChannelInfo? {
        return null
    }

    fun getAddress(): String {
        return mDeviceInfo.address
    }

    open fun setCurrent(current: Boolean) {
        logger.i(TAG, "setCurrent() called with: isCurrent = [$current], did = ${mDeviceInfo.did}")
        isCurrent = current
    }

    fun isCurrent(): Boolean {
        return isCurrent
    }

    open fun isDestroyed(): Boolean {
        return isDestroyed
    }

    open fun openUnauthConnection(connectionCallback: IConnectionCallback) {
        logger.i(TAG, "openUnauthConnection() called with: [" + AddressUtils.toLogString(mDeviceInfo.address) + "]")
        // If a connection is already under way, the callback is held for onConnectSuccessInternal
        // or onConnectFailureInternal instead of starting a second connect.
        if (!mConnection.connecting) {
            // Passes unauth = true and routes the outcome to the two overridable hooks below.
            internalConnect(true, object : ConnectCallback {
                override fun onConnectSuccess() {
                    this@WearApiCall.onUnauthConnected(connectionCallback)
                }

                override fun onConnectFailure(errorCode: Int, msg: String) {
                    this@WearApiCall.onUnauthConnectFailure(errorCode, msg, connectionCallback)
                }

            })
        } else {
            logger.i(TAG, "openUnauthConnection() current device connecting, waiting to bind")
            waitingConnectionCallback = connectionCallback
        }
    }

    abstract fun internalConnect(unauth: Boolean, callback: ConnectCallback)

    /**
     * No-op by default; subclasses override it to answer connectionCallback.
     */
    open fun onUnauthConnected(connectionCallback: IConnectionCallback) {

    }

    /**
     * No-op by default, so connectionCallback gets no answer unless a subclass overrides this.
     */
    open fun onUnauthConnectFailure(
        errorCode: Int,
        msg: String,
        connectionCallback: IConnectionCallback
    ) {

    }

    open fun onConnectSuccessInternal() {
        val callback = waitingConnectionCallback
        if (callback != null) {
            logger.i(TAG, "onConnectSuccessInternal() called ")
            try {
                // Reports the protocol version to the client that was waiting.
                callback.onConnected(getVersion())
            } catch (e: RemoteException) {
                logger.e(TAG, "onConnectSuccess() exception", e)
            }
        }
        // Cleared whether or not a callback was waiting.
        waitingConnectionCallback = null
    }

    open fun onConnectFailureInternal(errorCode: Int) {
        val connectionCallback = waitingConnectionCallback
        if (connectionCallback == null) {
            return
        }
        logger.i(TAG, "onConnectFailure() bind process errorCode = [$errorCode]")
        // Retries with the held callback by starting a fresh unauthenticated connect, and the
        // field is cleared after that call returns.
        openUnauthConnection(connectionCallback)
        waitingConnectionCallback = null
    }

    open fun closeUnauthConnection(address: String) {
        logger.i(TAG, "closeUnauthConnection() called with: address = [${AddressUtils.toLogString(address)}]")
        // The address is only logged, and the whole instance is destroyed.
        destroy()
    }

    open fun onUpdate(deviceInfo: DeviceInfo) {
        logger.i(TAG, "onUpdate() called with: deviceInfo = [${deviceInfo}], connection = $mConnection")
        // Replaces the device info and passes it on to the connection and the dispatcher so all
        // three stay in step.
        mDeviceInfo = deviceInfo
        mConnection.update(deviceInfo)
        mDataDispatcher.update(deviceInfo)
    }

    open fun openMassChannel(): Int {
        // Takes the next value from the counter WearApiTask exposes as taskId, and opens nothing
        // beyond handing out that id.
        val id = WearApiTask.taskId.getAndIncrement()
        CipherLogUtils.logWithIndex("openMassChannel() called ", id, logger, TAG)
        return id
    }

    companion object {
        protected const val TAG: String = "WearApiCall"

        @JvmStatic
        fun callMassResult(call: WearApiCall<*>, callback: ICallback, result: WearApiResult) {
            call.callbackClient(callback, result)
        }
    }
}
