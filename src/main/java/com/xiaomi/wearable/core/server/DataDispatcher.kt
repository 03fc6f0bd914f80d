/*
 * Routes byte payloads from a device to remote handlers registered by type, and holds back
 * payloads that no handler can take until the device reconnects. dispatchDataInner maps a channel
 * subtype to the handler list stored under key 199 or 112 and broadcasts to it on the Bluetooth
 * handler thread; otherwise it stores the payload in messageBuffer and returns an error code.
 * onConnectSuccess is fed by ConnectStateObserver once init's posted registration has run, and it
 * replays that buffer for the matching did. dispatchData also starts the health app when a
 * wearable-channel payload found no handler.
 */
package com.xiaomi.wearable.core.server

import android.os.Handler
import android.os.Looper
import android.os.RemoteCallbackList
import android.util.ArrayMap
import app.spp.ConnectStateObserver
import bluetooth.BluetoothUtils
import com.xiaomi.wearable.ChannelType
import com.xiaomi.wearable.connection.IDeviceStateListener
import com.xiaomi.wearable.core.DeviceInfo
import com.xiaomi.wearable.core.IDataHandlerCore
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.core.startHealthApp
import java.util.concurrent.CopyOnWriteArrayList

class DataDispatcher(var deviceInfo: DeviceInfo) : IDeviceStateListener {
    companion object {
        private const val TAG = "DataDispatcher"
        const val DISPATCH_SUCCESS = 0
        const val DISPATCH_HEALTH_ERROR = 1
        const val DISPATCH_CHANNEL_ERROR = 2
        @JvmStatic
        fun onInit(dataDispatcher: DataDispatcher) {
            ConnectStateObserver.registerListener(dataDispatcher)
        }
    }

    /**
     * Dispatch reads only keys 199 and 112, so lists registered under any other type receive no
     * data.
     */
    private val dataHandlers = ArrayMap<Int, RemoteCallbackList<IDataHandlerCore>>()
    /**
     * A copy-on-write list lets onConnectSuccess remove entries while iterating over them.
     */
    private val messageBuffer = CopyOnWriteArrayList<BufferData>()
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        // Registration is posted to the main thread, so connect events fired before that post runs
        // are not seen here.
        mainHandler.post { onInit(this) }
    }


    fun destroy() {
        logger.i(TAG, "destroy() called")
        // Only the pending buffer is dropped; handler lists and the observer registration remain.
        messageBuffer.clear()
    }

    fun dispatchData(subType: Int, data: ByteArray) {
        val dispatchDataInner = dispatchDataInner(subType, data)
        logger.i(TAG, "dispatchData() called with: $dispatchDataInner")
        if (dispatchDataInner == DISPATCH_HEALTH_ERROR) {
            startHealthApp()
        }
    }

    fun dispatchDataInner(subType: Int, data: ByteArray): Int {
        // handlers are looked up by the type they were registered with
        val dataHandler = when {
            ChannelType.isWearableChannel(subType) -> {
                dataHandlers[199]
            }
            ChannelType.isLyraChannel(subType) -> {
                dataHandlers[112]
            }
            else -> {
                null
            }
        }
        logger.i(TAG, "dispatchData() called with: subType = $subType, dataHandlers ${dataHandlers.size}, dataHandler $dataHandler")
        // A list that exists but holds no callbacks counts as no handler, so the payload is
        // buffered instead.
        if (dataHandler != null && dataHandler.registeredCallbackCount != 0) {
            // Delivery runs later on the Bluetooth handler, so DISPATCH_SUCCESS means the payload
            // was queued, not that it was delivered.
            BluetoothUtils.getHandler().post {
                try {
                    // beginBroadcast must be paired with finishBroadcast, which the finally block
                    // guarantees; the inner try keeps one failing callback from stopping the rest.
                    val beginBroadcast = dataHandler.beginBroadcast()
                    for (i in 0 until beginBroadcast) {
                        try {
                            val broadcastItem = dataHandler.getBroadcastItem(i)
                            broadcastItem.handleData(deviceInfo.did, subType, data)
                        } catch (e: java.lang.Exception) {
                            logger.e("forEach", "An exception occurred during RemoteCallbackList forEach", e)
                        }
                    }
                } catch (e: java.lang.Exception) {
                    logger.e("forEach", "An exception occurred during RemoteCallbackList forEach", e)
                } finally {
                    try {
                        dataHandler.finishBroadcast()
                    } catch (e: java.lang.Exception) {
                        logger.e("forEach", "An exception occurred when finishBroadcast")
                    }
                }
            }
            return DISPATCH_SUCCESS
        } else {
            logger.i(TAG, "dispatchData() add message $subType")
            messageBuffer.add(BufferData(subType, data))
        }
        // Example: a wearable-channel payload with no callbacks under 199 is buffered and returns
        // DISPATCH_HEALTH_ERROR; a subtype of neither channel is also buffered and returns
        // DISPATCH_CHANNEL_ERROR.
        return if (ChannelType.isWearableChannel(subType)) {
            DISPATCH_HEALTH_ERROR
        } else {
            DISPATCH_CHANNEL_ERROR
        }
    }

    override fun onConnectSuccess(did: String?) {
        if (deviceInfo.did != did) {
            return
        }
        logger.i(TAG, "onConnectSuccess() dispatch buffer message = ${messageBuffer.size}")
        // The iteration walks a snapshot, so entries buffered again during this pass wait for the
        // next successful connect.
        messageBuffer.forEach {
            // Each message is taken out before dispatch; one with no handler is buffered again.
            messageBuffer.remove(it)
            logger.i(TAG, "register() messageBuffer ${dispatchDataInner(it.type, it.data)}")
        }
    }

    fun register(type: Int, dataHandler: IDataHandlerCore) {
        logger.i(TAG, "register() called with: type = $type, dataHandler = $dataHandler")
        val remoteCallbackList = dataHandlers[type] ?: RemoteCallbackList<IDataHandlerCore>().also {
            dataHandlers[type] = it
        }
        remoteCallbackList.register(dataHandler, type)
    }

    fun unregister(type: Int, deviceDataHandler: IDataHandlerCore) {
        logger.i(TAG, "unregister() called with: type = $type, deviceDataHandler = $deviceDataHandler")
        dataHandlers[type]?.unregister(deviceDataHandler)
    }

    fun update(deviceInfo: DeviceInfo) {
        // Later deliveries and did checks use the replaced device, and buffered messages are kept.
        this.deviceInfo = deviceInfo
    }

    data class BufferData(val type: Int, val data: ByteArray)
}
