/*
 * Binds to a core service in the package from targetPackageName(), keeps the binder it returns in
 * miWearCore, and reports state codes to every registered ServiceStateListener: 1 on connection, 4
 * on the first connection after a disable, 2 on a binder death and 3 when deaths repeat too often.
 * bindService arms an 8-second handler timer, and onBindTimeout rebinds until onServiceConnected
 * arrives or three retries are used. A binder death unbinds, resets the timer state, records the
 * death in crashChecker and then rebinds. isConnected, bindServiceLimitTimes and crashTimestamps
 * are shared by these paths.
 */
package com.xiaomi.wearable.core.client

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import com.xiaomi.wearable.core.ICoreInstance
import com.xiaomi.wearable.core.IMiWearCore
import com.xiaomi.wearable.core.clearLyra
import com.xiaomi.wearable.core.inLyra
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.core.setLyraEnabled
import com.xiaomi.wearable.core.targetPackageName
import global.context
import global.handler
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 管理MiWearCore
 */
object LyraService {
    private const val TAG = "CoreServiceConnector"
    const val BIND_START = 1
    const val BIND_LYRA_REPLACE = 3
    const val BIND_DIED = 2
    const val BIND_TIMEOUT = 4

    /**
     * Six deaths inside TIME_WINDOW (5 * 60 * 1000 = 300000 ms) make crashChecker return true.
     */
    private const val MAX_BINDER_DIED = 6
    private const val MAX_LYRA_SERVICE_BIND_TIMES = 3
    private const val TIME_WINDOW = 5 * 60 * 1000L

    /**
     * Counts timeout rebinds and is capped at MAX_LYRA_SERVICE_BIND_TIMES; connect, disconnect and
     * binder death reset it to 0.
     */
    @Volatile
    private var bindServiceLimitTimes = 0 // 限制绑定服务的次数

    private var isConnected = false

    private val crashTimestamps = CopyOnWriteArrayList<Long>()

    /**
     * Unbinding and stopping the timer come first, so the rebind at the end starts from a released
     * connection with a fresh retry budget. If that rebind cannot start, lyra is disabled.
     */
    @JvmStatic
    fun onBinderDied() {
        logger.i(TAG, "binder died latestDied")
        unbindCoreService()
        stopBindServiceTimer()
        bindServiceLimitTimes = 0
        isConnected = false
        val onesStateDisable = crashChecker()
        if (onesStateDisable) {
            logger.i(TAG, "binderDied() state_disable")
            setLyraEnabled(false)
            clearLyra = true
            crashTimestamps.clear()
            notifyServiceState(3)
        } else {
            isConnected = false
            notifyServiceState(2)
        }
        if (!bindService(BIND_DIED)) {
            setLyraEnabled(false)
        }
    }

    private val bindTimeoutRunnable = Runnable {
        onBindTimeout()
    }

    /**
     * Posted 8000 ms after a successful bindService. Each retry re-arms the timer, so the counter
     * goes 0→1→2→3 and then stops.
     */
    fun onBindTimeout() {
        if (!isConnected && bindServiceLimitTimes < MAX_LYRA_SERVICE_BIND_TIMES) {
            logger.i(TAG, "bind lyra service timeout")
            bindServiceLimitTimes++
            bindService(BIND_TIMEOUT)
        }
    }

    fun createConnection(): ServiceConnection {
        return object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                logger.i(TAG, "core service has been connected. clear $clearLyra")
                stopBindServiceTimer()
                bindServiceLimitTimes = 0
                // If the binder is already dead, this returns with isConnected still false and no
                // state notified.
                try {
                    miWearCore = ICoreInstance.Stub.asInterface(service).miWearCoreBinder
                } catch (e: DeadObjectException) {
                    e.printStackTrace()
                    return
                }
                logger.i(TAG, "onServiceConnected() permission checked: $miWearCore")
                miWearCore?.apply {
                    try {
                        // Uses mBinderDeathRecipient with flag 1, the same pair that
                        // unbindCoreService passes to unlinkToDeath.
                        asBinder().linkToDeath(mBinderDeathRecipient, 1)
                    } catch (e: RemoteException) {
                        logger.i(TAG, "link to death error $e")
                        e.printStackTrace()
                    }
                    isConnected = true
                    // clearLyra is set when onBinderDied disables lyra, so only the next
                    // connection after that reports 4.
                    if (clearLyra) {
                        notifyServiceState(4)
                        clearLyra = false
                    } else {
                        notifyServiceState(1)
                    }
                }
            }

            override fun onServiceDisconnected(name: ComponentName) {
                logger.i(TAG, "core service has been disconnected")
                stopBindServiceTimer()
                bindServiceLimitTimes = 0
                isConnected = false
            }
        }
    }

    @Volatile
    var miWearCore: IMiWearCore? = null
    /**
     * Lazy, so link and unlink always get the same recipient instance.
     */
    private val mBinderDeathRecipient by lazy {
        getBinderDeathRecipient()
    }

    fun getBinderDeathRecipient() = IBinder.DeathRecipient { onBinderDied() }

    private val mConnection by lazy {
        createConnection()
    }

    /**
     * Copy-on-write lets listeners be added or removed while notifyServiceState iterates. The same
     * listener can be added twice.
     */
    private val connections = CopyOnWriteArrayList<ServiceStateListener>()

    private fun notifyServiceState(state: Int) {
        connections.forEach { it.onCoreServiceState(state) }
    }

    private fun startBindServiceTimer() {
        logger.i(TAG, "startBindServiceTimer() called")
        handler.postDelayed(bindTimeoutRunnable, 8000)
    }

    private fun stopBindServiceTimer() {
        logger.i(TAG, "stopBindServiceTimer() called")
        handler.removeCallbacks(bindTimeoutRunnable)
    }

    /**
     * Outside lyra, no binding happens, and the listener is told 1 at once.
     */
    fun addServiceConnectionListener(serviceStateListener: ServiceStateListener) {
        if (!inLyra) {
            isConnected = true
            serviceStateListener.onCoreServiceState(1)
        }
        connections.add(serviceStateListener)
    }

    /**
     * Removing pending timer posts first keeps at most one timeout queued. The listener is kept
     * even when the bind fails.
     */
    fun bindService(bindReason: Int, serviceStateListener: ServiceStateListener? = null): Boolean {
        stopBindServiceTimer()
        val targetPackage: String = targetPackageName()
        serviceStateListener?.let {
            connections.add(it)
        }
        val intent = Intent()
        intent.setPackage(targetPackage)
        val targetComponent = "$targetPackage.MiWearCoreService"
        intent.action = targetComponent
        val bindResult = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
        logger.i(TAG, "bindCoreService: $bindReason, target package $targetPackage, bindResult $bindResult")
        if (bindResult) {
            startBindServiceTimer()
        }
        return bindResult
    }

    /**
     * Records every call. With deaths at 0, 60, 120, 180, 240 and 290 s, all are within 300 s of
     * the last one, so the size reaches 6 and it returns true. A death after 300 s drops the
     * oldest entries first.
     */
    fun crashChecker(): Boolean {
        val crashFirst = if (crashTimestamps.isEmpty()) 0L else crashTimestamps[0]
        logger.i(TAG, "crashChecker() called start at $crashFirst, times ${crashTimestamps.size}")
        val now = System.currentTimeMillis()
        crashTimestamps.add(now)
        while (crashTimestamps.isNotEmpty() && (now - crashTimestamps[0]) > TIME_WINDOW) {
            crashTimestamps.removeAt(0)
        }
        return crashTimestamps.size >= MAX_BINDER_DIED
    }

    fun removeServiceConnectionListener(serviceStateListener: ServiceStateListener) {
        connections.remove(serviceStateListener)
    }

    /**
     * An exception at any step skips the remaining steps and is only logged.
     */
    fun unbindCoreService() {
        logger.i(TAG, "unbindService() called thread " + Thread.currentThread().name)
        try {
            miWearCore?.asBinder()?.unlinkToDeath(mBinderDeathRecipient, 1)
            miWearCore = null
            context.unbindService(mConnection)
        } catch (e: Exception) {
            logger.e(TAG, "unbindService: ", e)
        }
    }
}
