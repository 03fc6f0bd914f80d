/*
 * Frames outgoing packets for the layer-1 transport and queues them on that transport's sender
 * thread. Each accepted Frame becomes a little-endian buffer holding the channel byte, the opCode
 * byte and the payload. The buffer is checksummed with CRC-16 and wrapped in an L1 data packet
 * header. An empty payload is dropped with only a log. A priority outside 0..10, or a framed size
 * above the transport's maxPacketSize, is rejected with -3 through onCallback2. flush posts reset
 * tasks to both the sender and receiver handlers. The main-looper timeoutHandler reports -4 to the
 * current callback when a message reaches it, and cancelTimeout removes message 200.
 */
package spp.queue

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.transport.ReceiverQueue
import spp.SendCallback
import app.wear.task.TransportLayer
import uwb2.Crc16
import com.ixleria.wifi.util.WifiUtilRunnable
import com.xiaomi.continuity.netbus.utils.TransportResetRunnable
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.transport.layerl1.L1DataPacket
import com.xiaomi.wearable.transport.layerl1.L1Packet
import com.xiaomi.wearable.transport.layerl1.TransportL1
import protocol.Frame
import spp.SppLooperHolder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.LinkedList

public class SppTransportV2 : TransportLayer {

    val senderHandler: Handler = Handler(SppLooperHolder.getLooper())
    val receiverQueue: ReceiverQueue = ReceiverQueue().apply { queue = LinkedList() }
    val transport: TransportL1 = TransportL1()
    var callback: SendCallback? = null
    val timeoutHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            logger.i("TransportV2", "onCmdTimeout() called, callback $callback")
            callback?.onCallback2(0, -4, "cmd timeout")
        }
    }

    fun flush() {
        transport.senderHandler.post(TransportResetRunnable(transport, 2))
        receiverQueue.receiverHandler.post(WifiUtilRunnable(receiverQueue, 4))
    }

    fun enqueuePacket(packet: Frame, sendCallback: SendCallback?) {
        val data = packet.payload
        // An empty payload returns without calling sendCallback, so the caller gets no result for
        // it.
        if (data.size == 0) {
            logger.i("TaskQueueV2", "enqueuePacket: data length is 0")
        } else {
            val priority = packet.priority
            if (priority >= 0 && priority <= 10) {
                // The two header bytes count toward the limit, so a payload of exactly
                // maxPacketSize - 1 bytes is already rejected.
                if (data.size + 2 > transport.config.maxPacketSize) {
                    logger.i("TaskQueueV2", "enqueuePacket: input data too large ${packet.payload.size + 2} , mps = 64512")
                    sendCallback?.onCallback2(0, -3, null)
                } else {
                    val payload = packet.payload
                    // Two header bytes followed by the payload
                    val buffer = ByteBuffer.allocate(payload.size + 2).order(ByteOrder.LITTLE_ENDIAN)
                    buffer.put(packet.channel)
                    buffer.put(packet.opCode)
                    buffer.put(payload)
                    val bytes = buffer.array()
                    // The checksum and the length cover the two header bytes as well as the
                    // payload.
                    val checksum = Crc16.compute(bytes.size, bytes).toShort()
                    val length = bytes.size
                    val header = L1Packet.Header(3.toByte(), 0.toByte(), 0.toByte(), length, checksum, 29)
                    val l1Packet = L1DataPacket(header, bytes)
                    val sendTask = TransportL1.SendTask(l1Packet, packet.priority, sendCallback)
                    // Posted instead of run here, so the enqueue happens on the transport's sender
                    // thread.
                    transport.senderHandler.post(L1SendEnqueueTask(transport, sendTask, 1))
                }
            } else {
                logger.i("TaskQueueV2", "enqueuePacket: packet priority error")
                sendCallback?.onCallback2(0, -3, null)
            }
        }
    }

    override fun cancelTimeout() = timeoutHandler.removeMessages(200)
}
