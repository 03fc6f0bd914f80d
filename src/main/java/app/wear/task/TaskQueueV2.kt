/*
 * Queues wearable API tasks over a two-layer serial transport and routes frames coming back. retry
 * builds a frame from a task, encrypting some types with AES/CTR, records it as pending-send and
 * hands it to the transport with a SendCallback. That callback arms the timeout; enqueue then
 * moves the task to pendingResponse or clears its timeout. deliver maps incoming frames to data
 * types and either decrypts them, gives them to waiting tasks or forwards them to the api call.
 * Both pending lists are guarded by lock, and open must run before tasks are sent.
 */
package app.wear.task

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.xiaomi.wearable.core.WearApiTask
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.transport.layerl1.CMDPacket
import com.xiaomi.wearable.wear.api.EncryptedWearApiCall
import protocol.Frame
import spp.queue.SppChannel
import spp.queue.SppTransportV2
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

abstract class TaskQueueV2(val apiCall: EncryptedWearApiCall<*>) : WearTaskController, DataCallback<Frame> {
    val transport = SppTransportV2()
    val channelLazy = lazy { createChannel() }

    private val TAG = "TaskQueueV2"
    val lock = Any()
    /**
     * Tasks whose frame went out and which now wait for a reply; only these can time out.
     */
    val pendingResponse = ArrayList<WearApiTask>()
    /**
     * Tasks handed to the transport whose send has not finished yet.
     */
    val pendingSend = ArrayList<WearApiTask>()

    abstract fun createChannel(): SppChannel

    init {
        // Link the L1 and L0 layers and let L1 deliver incoming frames to this queue
        val handler = transport.senderHandler
        val transportQueue = transport.transport
        val receiverQueue = transport.receiverQueue
        transportQueue.transportL0 = receiverQueue
        transportQueue.handler = handler
        transportQueue.sppTransport = transport
        receiverQueue.transportL1 = transportQueue
        receiverQueue.handler = handler
        transportQueue.listener = this
    }

    /**
     * Flushes the transport and closes the channel, then fails every pending task with state. The
     * lists are copied and cleared under the lock and the callbacks run outside it, so a callback
     * can call back into the queue without deadlock.
     */
    override fun setState(state: Int) {
        logger.i(TAG, "close() called")
        transport.flush()
        channelLazy.value.close()
        val pending: ArrayList<WearApiTask>
        val send: ArrayList<WearApiTask>
        synchronized(lock) {
            pending = ArrayList(pendingResponse)
            pendingResponse.clear()
            send = ArrayList(pendingSend)
            pendingSend.clear()
        }
        for (wearApiTask in pending) {
            wearApiTask.onResult(state, null)
        }
        for (task in send) {
            task.onResult(state, null)
        }
    }

    /**
     * The receiver is attached before open so frames arriving right away reach receiverQueue.
     */
    override fun open() {
        val channel = channelLazy.value
        val queue = transport
        queue.receiverQueue.channel = channel
        channel.setReceiver(queue.receiverQueue)
        channelLazy.value.open()
    }

    /**
     * Called once a send finishes. Tasks needing a reply move to pendingResponse and keep their
     * timeout; others drop it.
     */
    override fun enqueue(task: WearApiTask) {
        synchronized(lock) {
            pendingSend.remove(task)
            if (task.needResponse()) {
                pendingResponse.add(task)
            }
        }
        if (!task.needResponse()) {
            timeoutHandler.removeMessages(MSG_TIMEOUT, task)
        }
    }


    /**
     * A failed send keeps its timeout message queued, but that message fires nothing, because the
     * task is not in pendingResponse.
     */
    override fun complete(task: WearApiTask, isSuccess: Boolean) {
        if (isSuccess) {
            timeoutHandler.removeMessages(MSG_TIMEOUT, task)
        }
        synchronized(lock) {
            pendingSend.remove(task)
        }
    }

    override fun cancel(task: WearApiTask) {
        logger.d(TAG, "onResponseTimeout() called with: apiTask = $task")
        synchronized(lock) {
            pendingResponse.remove(task)
        }
    }

    override fun submit(task: WearApiTask) {
        logger.d(TAG, "onReceiveResponse() called with: apiTask = $task")
        synchronized(lock) {
            pendingResponse.remove(task)
        }
        timeoutHandler.removeMessages(MSG_TIMEOUT, task)
    }

    /**
     * True when nothing is waiting to be sent, whatever replies are still outstanding.
     */
    override fun isRunning(): Boolean {
        synchronized(lock) {
            logger.i(TAG, "isIdle() called ${pendingSend.size}")
            return pendingSend.isEmpty()
        }
    }

    override fun destroy() {
        synchronized(lock) {
            pendingSend.clear()
            pendingResponse.clear()
        }
    }

    /**
     * Runs on the main looper. The containment check makes a timeout that races with submit,
     * cancel or remove a no-op.
     */
    val timeoutHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_TIMEOUT -> {
                    val task = msg.obj as WearApiTask
                    synchronized(lock) {
                        if (pendingResponse.contains(task)) {
                            task.onResponseTimeout()
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up a task by id or massDataId, first in pendingSend and then in pendingResponse, and
     * cancels the first match outside the lock.
     */
    override fun setTimeout(id: Int) {
        var task: WearApiTask? = null
        synchronized(lock) {
            for (item in pendingSend) {
                if (item.id == id || item.massDataId == id) {
                    task = item
                    return@synchronized
                }
            }
            for (item in pendingResponse) {
                if (item.id == id || item.massDataId == id) {
                    task = item
                    return@synchronized
                }
            }
        }
        logger.i(TAG, "cancel() called with: callId = $id, task = $task")
        task?.cancel()
    }

    override fun remove(task: WearApiTask) {
        synchronized(lock) {
            pendingSend.remove(task)
            pendingResponse.remove(task)
        }
        timeoutHandler.removeMessages(MSG_TIMEOUT, task)
    }

    /**
     * Example: channel 1 with opcode 2 gives data type 101 and is decrypted; channel 1 with any
     * other opcode gives 100 and goes to waiting tasks.
     */
    override fun deliver(data: Frame) {
        val frame = data
        val l1ChannelByte = frame.channel
        val type = frame.opCode
        val payload = frame.payload
        val l1Channel = l1ChannelByte.toInt()
        val opCode = type.toInt()
        // Opcode 2 marks an encrypted payload
        val isEncrypted = opCode == 2
        // Map the L1 channel of the frame to the data type handed to the api call
        val dataType = when (l1Channel) {
            1 -> if (isEncrypted) 101 else 100
            2 -> 104
            4 -> 107
            5 -> 102
            6 -> 105
            3 -> 103
            7 -> 108
            8 -> 112
            9 -> 113
            else -> 0
        }
        // The key bytes serve as both AES key and IV. A missing payload or key drops the frame
        // without a callback.
        if (isEncrypted) {
            val newPayload = if (payload != null) {
                val key = apiCall.decryptKey
                if (key != null) {
                    val cipher = Cipher.getInstance("AES/CTR/NoPadding")
                    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(key))
                    cipher.doFinal(payload)
                } else {
                    null
                }
            } else {
                null
            }
            if (newPayload != null) {
                apiCall.handleData(dataType, newPayload)
            }
        } else if (dataType == 100) {
            val tasks: ArrayList<WearApiTask>
            synchronized(lock) {
                tasks = ArrayList(pendingResponse)
            }
            val iterator = tasks.iterator()
            while (iterator.hasNext()) {
                val wearApiTask = iterator.next()
                if (dataType == wearApiTask.type) {
                    wearApiTask.onReceiveResponse(payload)
                } else {
                    iterator.remove()
                }
            }
        } else {
            apiCall.handleData(dataType, payload)
        }
    }

    @Synchronized
    override fun retry(task: WearApiTask) {
        // The inverse of deliver's mapping. Example: type 101 gives channel 1, priority 2, opcode
        // 2, with data encrypted.
        val type = task.type
        var priority = 0
        val channel = when (type) {
            100, 101 -> 1
            102 -> 5
            103 -> 3
            104 -> 2
            105 -> 6
            107 -> 4
            108 -> 7
            112 -> 8
            113 -> 9
            else -> 0
        }
        // Channels other than 1, 3 and 7 send at priority 0.
        when (channel) {
            1 -> priority = 2
            3 -> priority = 3
            7 -> priority = 1
        }
        var taskType = 1
        // Type 112 is encrypted here, yet deliver maps channel 8 to 112 without checking the
        // opcode.
        val isEncrypt = task.type == 101 || task.type == 112
        if (isEncrypt) {
            taskType = 2
        }
        val data = if (isEncrypt) {
            val plain = task.data
            if (plain != null) {
                val key = apiCall.encryptKey
                if (key != null) {
                    val cipher = Cipher.getInstance("AES/CTR/NoPadding")
                    cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(key))
                    cipher.doFinal(plain)
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            task.data
        }
        // Nothing is recorded as pending, so the task gets no result from this queue.
        if (data == null) {
            logger.i(TAG, "enqueue: data is null return ")
            return
        }
        val frame = Frame(channel.toByte(), taskType.toByte(), priority, data)
        // Added before enqueueing so the send callback and enqueue find it in pendingSend.
        synchronized(lock) {
            pendingSend.add(task)
        }
        transport.enqueuePacket(frame, SendCallback(channel.toByte(), task, this))
    }

    /**
     * Drops queued packets, sends the L1 start command with the given callback and posts message
     * 200 on the transport's own handler after 10 seconds.
     */
    fun sendStartRequest2(callback: spp.SendCallback) {
        logger.i(TAG, "sendStartRequest() called with: callback = $callback")
        val pay = transport
        pay.callback = callback
        pay.flush()
        val cmd = CMDPacket.CMD.CMD_L1START_REQ
        val payload = CMDPacket.StartRequestPayload.build()
        val cb = pay.callback
        pay.transport.sendCmd(cmd, payload, cb)
        val handler = pay.timeoutHandler
        handler.sendMessageDelayed(handler.obtainMessage(200), 10000L)
    }


    companion object {
        /**
         * Timeout messages carry the task as obj, so removeMessages(MSG_TIMEOUT, task) clears only
         * that task's timeout.
         */
        const val MSG_TIMEOUT = 0
    }

}
