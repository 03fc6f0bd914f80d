/*
 * Binds a client to the MiConnect Android service and reports the outcome to an IDMProcessCallback
 * on a callback looper. bind() starts and binds the service; the ServiceConnection stores the
 * IMiConnect proxy, reads its API version, and posts connected, failed or disconnected results
 * through handler, unbinding when the version is too low or the binding ends. The class also
 * tracks active connection levels per client and service pair, queues send blocks in a deque that
 * keeps a running payload byte count, and issues increasing request ids. destroy() runs the
 * subclass cleanup hook, drops pending callbacks, stops the callback thread it created, and
 * unbinds; bind, destroy and unbindService lock on the instance.
 */
package com.xiaomi.idm.api

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.util.Pair

import androidx.annotation.GuardedBy

import com.xiaomi.idm.constant.ResponseCode
import com.xiaomi.mi_connect_service.IMiConnect

import block.Block
import block.SendBlock
import connection.Connection
import app.ble3.Logger2 as Logger

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

/**
 * When callbackLooper is null, init starts a dedicated HandlerThread and uses its looper, so
 * callbacks never run on the caller's thread unless the caller supplies that looper.
 */
open class IDMBase @JvmOverloads constructor(
    protected val context: Context,
    private val clientId: String,
    protected val processCallback: IDMProcessCallback,
    callbackLooper: Looper? = null
) {

    companion object {
        const val MAX_SEND_BLOCK_SIZE = 100000000
        const val BLOCK_GROUP_SIZE = 16
        const val TAG = "IDMBase"
        /**
         * A connected service reporting a version below this is rejected: VERSION_TOO_LOW is
         * posted and the binding is dropped.
         */
        const val MIN_API_LEVEL = 6
        const val API_LEVEL_9 = 9
        const val API_LEVEL_10 = 10
        const val API_LEVEL_11 = 11
        const val API_LEVEL_14 = 14
        const val API_LEVEL_14_SERVICE = API_LEVEL_14
        const val API_LEVEL_14_PRIVACY = API_LEVEL_14
        /**
         * setPrivacyResult does nothing unless the connected service reports at least this
         * version.
         */
        const val PRIVACY_API_LEVEL = 15
    }

    @JvmField
    protected var service: IMiConnect? = null

    /**
     * Written in bind and unbindService, both inside synchronized(this).
     */
    @GuardedBy("this")
    @JvmField
    protected var bound = false

    /**
     * Stays -1 until onServiceConnected; apiVersionOf also yields -1 on failure, which falls below
     * MIN_API_LEVEL.
     */
    private var apiVersion = -1

    var callbackLooper: Looper? = callbackLooper

    // Keeps memoryUsage in step with the payload size of queued send blocks
    @JvmField
    val sendBlocks: ConcurrentLinkedDeque<SendBlock> = object : ConcurrentLinkedDeque<SendBlock>() {
        // Blocks enter at the head and pollLast takes them from the tail, so the queue is first
        // in, first out; a block with a null payload is queued without counting.
        override fun addFirst(e: SendBlock?) {
            super.addFirst(e)
            e?.payload()?.run {
                val usage = memoryUsage.addAndGet(size)
                Logger.info(TAG, "sendBlock memory usage = $usage")
            }
        }

        override fun pollLast(): SendBlock? {
            return super.pollLast()?.also {
                // Undoes the count from addFirst, e.g. adding a 300-byte block then polling it
                // returns memoryUsage to 0; other deque operations leave the count unchanged.
                val usage = memoryUsage.addAndGet(0 - it.payload().size)
                Logger.info(TAG, "sendBlock memory usage = $usage")
            }
        }
    }

    @JvmField
    var memoryUsage = AtomicInteger()

    @JvmField
    val clientServiceInfo = ConcurrentHashMap<String, Pair<String, String>>()

    @JvmField
    val connectionBlocks = ConcurrentHashMap<String, Block>()

    private val connections = ConcurrentHashMap<String, Connection>()

    private val requestIdCounter = AtomicLong()
    var callbackThread: HandlerThread? = null

    @JvmField
    val serviceConnection: ServiceConnection

    @JvmField
    val handler: Handler

    fun getClientId(): String {
        return clientId
    }

    /**
     * Returns an IMiConnect.Default instance instead of null before connection or after unbinding,
     * so callers can call through it without a null check.
     */
    fun getService(): IMiConnect {
        return service ?: run {
            Logger.error(TAG, "IMiConnect null calling")
            IMiConnect.Default()
        }
    }

    /**
     * Null when the binder does not answer a ping or the remote call throws RemoteException.
     */
    open val idHash: ByteArray?
        get() {
            Logger.debug(TAG, "getIdHash")
            if (!isBinderAlive) return null
            try {
                return service?.idHash
            } catch (e: RemoteException) {
                Logger.exception(TAG, e.message, e)
            }
            return null
        }

    /**
     * The counter starts at 0, so the first id is "1", then "2", unique within this instance.
     */
    fun nextRequestId() = requestIdCounter.incrementAndGet().toString()
    fun getApiVersion() = apiVersion

    fun bind() {
        synchronized(this) {
            Logger.setDebuggable(context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
            Logger.info(TAG, "IDM SDK VERSION = 2.14.107")
            try {
                val intent = createServiceIntent()
                // A refused start is only logged; binding is still attempted.
                try { context.startService(intent) } catch (e: IllegalStateException) { Logger.exception(TAG, e.message, e) }
                // Any throwable in building the intent or binding leaves bound false, which leads
                // to the NOT_FOUND failure below.
                bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE or Context.BIND_IMPORTANT)
            } catch (e: Throwable) {
                Logger.exception(TAG, e.message, e)
            }
            // The failure is posted to handler so it reaches processCallback on the callback
            // looper, like every other result.
            if (!bound) handler.post {
                processCallback.onProcessFailed(ResponseCode.MiConnectCode.MI_CONNECT_ERR_NOT_FOUND)
            }
        }
    }

    fun addConnection(clientId: String, serviceId: String, connectLevel: Int) {
        val key = connectionKey(clientId, serviceId)
        // Entries are keyed by connectionKey and created on first use; each keeps four independent
        // level flags.
        val connection = connections.getOrPut(key) { Connection(key) }
        when (connectLevel) {
            0 -> connection.setLevel0Active(true)
            1 -> connection.setLevel1Active(true)
            2 -> connection.setLevel2Active(true)
            3 -> connection.setLevel3Active(true)
            else -> {
                Logger.warn(TAG, "addConnection: connectLevel=$connectLevel not recognized")
            }
        }
    }

    fun removeConnection(clientId: String, serviceId: String, connectLevel: Int) {
        val key = connectionKey(clientId, serviceId)
        val connection = connections[key]?.apply {
            when (connectLevel) {
                0 -> setLevel0Active(false)
                1 -> setLevel1Active(false)
                2 -> setLevel2Active(false)
                3 -> setLevel3Active(false)
                else -> Logger.warn(TAG, "connectLevel=$connectLevel not recognized")
            }
            // The entry is dropped only once all of its levels are inactive.
            if (!hasActiveLevel()) connections.remove(key)
        }
        connection ?: Logger.warn(TAG, "removeConnection: could not found connection=$key")
    }

    fun getConnection(clientId: String, serviceId: String) = connections[connectionKey(clientId, serviceId)]

    /**
     * For clientId "a" and serviceId "b" the key is "<a>+<b>".
     */
    fun connectionKey(clientId: String, serviceId: String) = "<$clientId>+<$serviceId>"

    /**
     * The explicit component addresses the MiConnect service package directly rather than
     * resolving by action alone.
     */
    fun createServiceIntent() = Intent().apply {
        action = "com.xiaomi.mi_connect_service.MiConnectService"
        component = ComponentName("com.xiaomi.mi_connect_service", "com.xiaomi.mi_connect_service.MiConnectService")
    }

    val isBinderAlive: Boolean
        get() = service?.asBinder()?.pingBinder() ?: false

    open fun setPrivacyResult(optIn: Boolean) {
        // This also returns before connection, since apiVersion is -1 then.
        if (apiVersion < PRIVACY_API_LEVEL) {
            Logger.debug(TAG, "setPrivacyResult: exit with API $apiVersion < $PRIVACY_API_LEVEL")
            return
        }
        if (!isBinderAlive) {
            Logger.debug(TAG, "setPrivacyResult: exit with service unavailable")
            return
        }
        try {
            service?.setPrivacyResult(optIn)
        } catch (e: RemoteException) {
            Logger.exception(TAG, e.message, e)
        }
    }

    fun postOrRun(looper: Looper?, runnable: Runnable) {
        // With a looper the runnable runs later on that looper's thread; with null it runs right
        // away on the calling thread.
        looper?.let { Handler(it).post(runnable) } ?: runnable.run()
    }

    fun destroy() {
        synchronized(this) {
            Logger.notice(TAG, "destroy: [$clientId]")
            // Runs the subclass hook first, while the service proxy is still set.
            releaseResources()
            // Pending posts are removed so no queued callback reaches processCallback after
            // destroy.
            handler.removeCallbacksAndMessages(null)
            // callbackThread is set only when init created it, so a caller-supplied looper is
            // never quit.
            callbackThread?.run {
                if (isAlive) {
                    quitSafely()
                }
            }
            unbindService()
        }
    }

    /**
     * Peeks the tail without removing it and posts its send to handler; returns null when the
     * queue is empty.
     */
    fun postLastBlock() = sendBlocks.peekLast()?.let { handler.post(it::send) }

    /**
     * The proxy is cleared every time, but unbinding happens only while bound, so a second call
     * after a connection callback already unbound does nothing more.
     */
    fun unbindService() {
        synchronized(this) {
            service = null
            if (bound) {
                try {
                    context.unbindService(serviceConnection)
                } catch (e: Throwable) {
                    Logger.error(TAG, "unbindService error: ${e.message}")
                }
                // Reset even when unbinding throws, so the binding is not retried.
                bound = false
            }
        }
    }

    open fun releaseResources() {}

    init {
        if (callbackLooper == null) {
            val name = this.javaClass.simpleName + "-callback-thread"
            callbackThread = HandlerThread(name).also { it.start() }
                .also { this.callbackLooper = it.looper }
        }
        // callbackLooper is non-null here, either from the constructor or from the thread started
        // above.
        handler = Handler(this.callbackLooper!!)
        serviceConnection = object : ServiceConnection {
            private fun apiVersionOf(service: IMiConnect?): Int {
                if (service != null) {
                    try {
                        return service.getServiceApiVersion()
                    } catch (e: Throwable) {
                        Logger.exception(TAG, e.message, e)
                    }
                }
                return -1
            }

            override fun onServiceConnected(cn: ComponentName, service: IBinder) {
                Logger.notice(TAG, "Id[$clientId]: onServiceConnected:  name[$cn] service[$service]")
                this@IDMBase.service = IMiConnect.Stub.asInterface(service)
                // getService() now returns the proxy just stored, so apiVersionOf reads the live
                // service version.
                apiVersion = apiVersionOf(getService())
                // For example, version 5 posts VERSION_TOO_LOW and unbinds, while version 6 posts
                // onProcessConnected.
                if (apiVersion >= MIN_API_LEVEL) {
                    handler.post { processCallback.onProcessConnected() }
                } else {
                    handler.post { processCallback.onProcessFailed(ResponseCode.MiConnectCode.MI_CONNECT_ERR_VERSION_TOO_LOW) }
                    unbindService()
                }
            }

            override fun onServiceDisconnected(cn: ComponentName) {
                Logger.notice(TAG, "Id[$clientId]: onServiceDisconnected:  name[$cn]")
                // Unbinding clears the proxy before the disconnect is reported, so isBinderAlive
                // already reads false when the callback runs.
                unbindService()
                handler.post { processCallback.onProcessDisconnected() }
            }

            override fun onBindingDied(cn: ComponentName) {
                Logger.notice(TAG, "Id[$clientId]: onBindingDied:  name[$cn]")
                unbindService()
                // The binding is released before the failure is reported; a new bind() is needed
                // to reconnect.
                handler.post { processCallback.onProcessFailed(ResponseCode.MiConnectCode.MI_CONNECT_ERR_ON_BINDING_DIED) }
            }

            override fun onNullBinding(cn: ComponentName) {
                Logger.notice(TAG, "Id[$clientId]: onNullBinding:  name[$cn]")
                // The service returned no binder, so the binding is released and reported as a
                // failure instead of a connection.
                unbindService()
                handler.post { processCallback.onProcessFailed(ResponseCode.MiConnectCode.MI_CONNECT_ERR_ON_NULL_BINDING) }
            }
        }
    }
}
