package app.transport

import android.os.Handler
import com.xiaomi.wearable.transport.layerl1.L1Packet
import com.xiaomi.wearable.transport.layerl1.TransportL1
import spp.SppLooperHolder
import spp.queue.SppChannel
import spp.queue.SppDataListener
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.LinkedList

/**
 * Layer L0 of the wear SPP transport. Writes L1 packets one at a time to [channel] (an 8-byte
 * little-endian header: magic, flags << 4 | type, seqNumber, dataLength, crc; then the payload),
 * in pieces of at most the channel's payload size, and cuts the bytes the channel receives back
 * into L1 packets, handed to [transportL1] on [handler].
 */
class ReceiverQueue : SppDataListener {
    /** Packets waiting for the channel; the head is the one being written. */
    lateinit var queue: LinkedList<L1Packet>
    val receiverHandler = Handler(SppLooperHolder.getLooper())
    var handler: Handler? = null
    var transportL1: TransportL1? = null
    var channel: SppChannel? = null
    /** Received bytes not yet cut into a packet. */
    private var received = ByteArray(0)

    /** Queues [packet]; it goes out once the packets before it are written. */
    fun write(packet: L1Packet) {
        receiverHandler.post {
            queue.add(packet)
            if (queue.size == 1) sendPacket(packet)
        }
    }

    /** Writes [packet] from its first byte. */
    fun sendPacket(packet: L1Packet?) {
        val header = packet!!.header
        val payload = packet.payload ?: ByteArray(0)
        val bytes = ByteBuffer.allocate(HEADER_SIZE + payload.size).order(ByteOrder.LITTLE_ENDIAN)
            .putShort(header.magic).put(((header.flags.toInt() shl 4) or (header.type.toInt() and 15)).toByte())
            .put(header.seqNumber).putShort(header.dataLength.toShort()).putShort(header.crc).put(payload).array()
        sendData(packet, bytes, 0)
    }

    /**
     * Writes [data] from [offset] on, one piece per channel write; after the last piece the packet
     * leaves the queue, L1 hears it was sent (0), and the next packet starts.
     */
    fun sendData(packet: L1Packet?, data: ByteArray?, offset: Int) {
        receiverHandler.post {
            val channel = channel ?: return@post
            if (offset >= data!!.size) {
                transportL1?.let { l1 -> l1.sendQueue.find { it.packet === packet }?.let { it.callback?.onResult(it.sequence, 0, null) } }
                queue.remove(packet)
                queue.peek()?.let { sendPacket(it) }
            } else {
                val length = minOf(channel.maxPayloadSize, data.size - offset)
                channel.write(data.copyOfRange(offset, offset + length), DelayedDataSendTask(this, packet, data, offset, length))
            }
        }
    }

    /** Appends [data] and hands every whole packet found to L1; bytes before a magic are dropped. */
    override fun onDataReceived(data: ByteArray) {
        receiverHandler.post {
            var bytes = received + data
            while (true) {
                var start = 0
                while (start + 1 < bytes.size && (bytes[start] != MAGIC_BYTE || bytes[start + 1] != MAGIC_BYTE)) start++
                bytes = bytes.copyOfRange(start, bytes.size)
                if (bytes.size < HEADER_SIZE) break
                val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
                val magic = buffer.short
                val typeFlags = buffer.get().toInt()
                val seq = buffer.get()
                val length = buffer.short.toInt() and 0xFFFF
                val crc = buffer.short
                if (bytes.size < HEADER_SIZE + length) break
                val header = L1Packet.Header(magic, (typeFlags and 15).toByte(), ((typeFlags shr 4) and 15).toByte(), seq, length, crc)
                val packet = L1Packet(header, if (length == 0) null else bytes.copyOfRange(HEADER_SIZE, HEADER_SIZE + length))
                bytes = bytes.copyOfRange(HEADER_SIZE + length, bytes.size)
                handler?.post { transportL1?.onReceive(packet) }
            }
            received = bytes
        }
    }

    companion object {
        const val HEADER_SIZE = 8
        /** Both bytes of the header magic (0xA5A5). */
        const val MAGIC_BYTE = 0xA5.toByte()
    }
}
