/*
 * Sends wear API tasks as SPP packets and hands received packets back to the API. Construction
 * wires an SppChannel transport to an SppController dispatcher, with this queue as the
 * dispatcher's packet sink, so incoming packets reach deliver. runTask is reached through the base
 * class's serial scheduling. It picks the data type and channel from the task type, encrypts when
 * required, and posts the packet on the dispatcher's work handler. The send outcome comes back
 * through a SendCallback.
 */
package app.wear.task

import app.transport.SppChannel
import com.xiaomi.wearable.core.WearApiTask
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.spp.SppState
import com.xiaomi.wearable.wear.api.SppWearApi
import spp.PacketConstants
import spp.SppPacket
import spp.queue.SendCallback
import spp.queue.SppController
import spp.queue.SppPacketPost

internal class SppTaskQueue(val sppApiCall: SppWearApi) : TaskQueueBase(sppApiCall),
    DataCallback<SppPacket> {
    val dispatcher: SppController = SppController()
    val transport: SppChannel

    /**
     * connected is set true here, so while it stays true the base class's enqueue always advances
     * the queue, and cancel and submit never do.
     */
    init {
        transport = SppChannel(sppApiCall.sppApi)
        logger.i("TaskQueueV1", "setTaskDataReceiver() called with: receiver = $this")
        dispatcher.packetQueue = this
        dispatcher.channel = transport
        transport.setReceiver(dispatcher)
        connected = true
    }

    /**
     * After the base call clears and notifies the task lists, a non-idle dispatcher is stopped,
     * its sender's parser is reset and the transport is closed.
     */
    override fun setState(state: Int) {
        super.setState(-3)
        if (dispatcher.state != SppState.IDLE) {
            dispatcher.stop()
        }
        dispatcher.packetSender.resetParser()
        transport.close()
    }

    override fun deliver(dataWrap: SppPacket) {
        val header = dataWrap.header
        val channelType = header.channelType
        val taskType =
            (PacketConstants.getDataTypeByChannelType(channelType))
        val dataType = dataWrap.dataType
        val data: ByteArray? = dataWrap.payload

        logger.i(
            "SppTaskQueue",
            "dispatchMessage:channelType:" + taskType + " dataType:" + dataType + ", data size " + (if (data == null) "null" else data.size.toString() + "")
        )
        // Only dataType 1 payloads are decrypted, keyed by task type. A null payload or a null
        // decrypt result is logged and dropped below.
        var decrypted: ByteArray? = null
        if (data != null) {
            decrypted = data
            if (dataType == 1.toByte()) {
                decrypted = sppApiCall.decrypt(taskType, data)
            }
        }
        if (decrypted == null) {
            logger.i(TAG, "dispatchMessage:data is null")
        } else if (dataType == 2.toByte() && taskType == 101) { // response to a pending request
            // Replies go to response tasks of type 100, the command that runTask sends with
            // dataType 2. Other data goes to handleData.
            dispatchResponse(100, decrypted)
        } else {
            sppApiCall.handleData(taskType, decrypted)
        }
    }

    override fun runTask(task: WearApiTask) {
        logger.d("SppTaskQueue", "run() called with: apiTask = [$task]")
        super.runTask(task)
        val cmd = task.type
        // dataType is 2 for command 100, 1 for commands 101 and 104 to 106, whose payloads get
        // encrypted, and 0 for the rest.
        var opCode = 2
        var dataType = 0
        when (cmd) {
            100 -> dataType = 2
            101, 104, 105, 106 -> dataType = 1
        }
        val data = task.data
        var encrypted: ByteArray? = null
        if (data != null) {
            encrypted = data
            if (dataType == 1) {
                encrypted = sppApiCall.encrypt(task.type, data)
            }
        }
        // No payload, or a null encrypt result, fails the task with send result -2 and posts
        // nothing.
        val packet: SppPacket? = if (encrypted == null) {
            task.onSendResult(-2)
            null
        } else {
            val type = task.type
            // Types outside 100 to 106 keep channel -100. Example: type 106 gets channel 0 and
            // therefore opCode 0 instead of 2.
            var channelType = -100
            when (type) {
                102 -> channelType = 3
                103 -> channelType = 4
                104 -> channelType = 5
                105 -> channelType = 7
                106 -> channelType = 0
                100, 101 -> channelType = 2
            }
            if (channelType == 0) {
                opCode = 0
            }
            // The shared counter resets to 1 once its pre-increment value exceeds 255. The hex
            // string round trip gives back the same integer, so opCodeSn is the counter's low
            // byte; for example, a counter of 42 gives 42.
            if (PacketConstants.sequence.getAndIncrement() > 255) {
                PacketConstants.sequence.set(1)
            }
            val opCodeSn = java.lang.Integer.valueOf(
                Integer.toHexString(
                    PacketConstants.sequence.get()
                ), 16
            ).toByte()
            val header = SppPacket.SppHeader()
            header.channelType = channelType
            header.needResponseFlag = 0
            header.flag = 1
            val sppPacket = SppPacket()
            sppPacket.header = header
            sppPacket.payload = encrypted
            sppPacket.opCode = opCode
            sppPacket.opCodeSn = opCodeSn
            sppPacket.dataType = dataType.toByte()
            sppPacket
        }
        if (packet != null) {
            val callback: SendCallback = object : SendCallback {
                override fun onCallback(packetId: Int, code: Int, message: String?) {
                    // Callbacks for cancelled tasks are ignored. Code 0 maps to 0, -2 to -1, -3 to
                    // -4, and anything else to -2.
                    if (task.isCanceled) {
                        return
                    }
                    logger.d(
                        "SppTaskQueue",
                        "send data,code:$code message:$message"
                    )
                    when (code) {
                        0 -> task.onSendResult(0)
                        -2 -> task.onSendResult(-1)
                        -3 -> task.onSendResult(-4)
                        else -> task.onSendResult(-2)
                    }
                }


            }
            dispatcher.workHandler.post(SppPacketPost(dispatcher, packet, callback))
        }
    }

    companion object {
        private const val TAG = "SppTaskQueue"
    }

    public override fun open() {
        transport.open()
    }
}
