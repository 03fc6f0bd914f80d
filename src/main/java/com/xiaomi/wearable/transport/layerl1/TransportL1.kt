package com.xiaomi.wearable.transport.layerl1

import android.os.Handler
import app.transport.ReceiverQueue
import app.wear.task.DataCallback
import app.wear.task.TransportLayer
import com.xiaomi.continuity.miwear.core.MiwearCallbackRunnable
import protocol.Frame
import spp.SendCallback
import spp.SppLooperHolder
import uwb2.Crc16

/**
 * Layer-1 sender: numbers queued packets (0..255, wrapping), keeps each until its ack moves
 * txBase past it, and writes every packet through [transportL0] on the sender handler's thread.
 * Received data packets go to [listener] as frames (channel, opCode, payload) and are acked.
 */
class TransportL1 {

    class Config {
        var maxPacketSize = 64512
        var windowSize = 8
    }

    class SendWindow {
        /** Oldest sequence number not yet acknowledged. */
        var txBase: Byte = 0
    }

    enum class TXState { TX_STATE_IDLE, TX_STATE_BUSY }

    class TxContext {
        var state = TXState.TX_STATE_IDLE
        var sendSeq = 0
        var ackSeq = 0
        var retryCount = 0
        var ackPending = false
        var rxSeq: Byte = 0
    }

    fun interface ResultCallback {
        fun onResult(sequence: Int, code: Int, error: Throwable?)
    }

    class SendTask(val packet: L1Packet, val priority: Int, val callback: SendCallback?)

    class SendItem(val packet: L1Packet, val priority: Int, var callback: ResultCallback?) {
        var sequence = 0
        var waitingAck = false
        var retransmit = false
        var timeoutRunnable: Runnable? = null
    }

    val senderHandler = Handler(SppLooperHolder.getLooper())
    val config = Config()
    val sendWindow = SendWindow()
    val txContext = TxContext()
    /** Items queued or sent and not yet acknowledged, higher priority first. */
    val sendQueue: MutableList<SendItem> = ArrayList()
    val sendItems: List<SendItem> get() = sendQueue
    var transportL0: ReceiverQueue? = null
    var handler: Handler? = null
    var sppTransport: TransportLayer? = null
    var listener: DataCallback<Frame>? = null
    var ackTimer: Runnable? = null
    /** Sequence of the last data packet received, -1 before the first after a start. */
    private var lastRxSeq = -1
    /** Told the answer (0) to the last command sent with a callback. */
    var cmdCallback: SendCallback? = null

    /** Sends a command packet (type 2): the command byte, then [payload]. */
    fun sendCmd(cmd: CMDPacket.CMD, payload: ByteArray, callback: SendCallback?) {
        if (callback != null) cmdCallback = callback
        val data = byteArrayOf(cmd.value) + payload
        transportL0?.write(L1DataPacket(L1Packet.Header(2, 0, 0, data.size, Crc16.compute(data.size, data).toShort(), 0x14), data))
    }

    /**
     * Handles a packet from L0: an ACK confirms (1) every waiting packet up to its sequence, a NAK
     * resends those from it on, a start request is answered, a start response ends the command
     * timeout, and a data packet goes to [listener], its ack sent after ACK_DELAY_MS.
     */
    fun onReceive(packet: L1Packet) {
        val seq = packet.header.seqNumber.toInt() and 255
        val base = sendWindow.txBase.toInt() and 255
        when (packet.header.type.toInt()) {
            0 -> sendQueue.filter { it.waitingAck && ((it.sequence - base) and 255) >= ((seq - base) and 255) }.forEach { resend(it) }
            1 -> {
                // An ack outside the window (an old one) confirms nothing.
                if (((seq - base) and 255) >= config.windowSize) return
                for (item in sendQueue.filter { it.waitingAck && ((it.sequence - base) and 255) <= ((seq - base) and 255) }) {
                    sendQueue.remove(item)
                    item.timeoutRunnable?.let { senderHandler.removeCallbacks(it) }
                    item.callback?.onResult(item.sequence, 1, null)
                }
                sendWindow.txBase = (seq + 1).toByte()
                txContext.retryCount = 0
                if (sendQueue.isEmpty()) txContext.state = TXState.TX_STATE_IDLE
                sendNext()
            }
            2 -> when (packet.payload?.firstOrNull()) {
                CMDPacket.CMD.CMD_L1START_REQ.value -> {
                    lastRxSeq = -1
                    sendCmd(CMDPacket.CMD.CMD_L1START_RSP, CMDPacket.Payloads.startResponse(), null)
                }
                CMDPacket.CMD.CMD_L1START_RSP.value -> {
                    lastRxSeq = -1
                    sppTransport?.cancelTimeout()
                    cmdCallback?.onCallback2(0, 0, "start response")
                }
                CMDPacket.CMD.CMD_L1STOP_REQ.value -> sendCmd(CMDPacket.CMD.CMD_L1STOP_RSP, ByteArray(0), null)
            }
            3 -> {
                val data = packet.payload ?: return
                // A retransmission of the packet last received is only acked again.
                val duplicate = seq == lastRxSeq
                lastRxSeq = seq
                txContext.rxSeq = seq.toByte()
                if (!duplicate && data.size >= 2) listener?.deliver(Frame(data[0], data[1], 0, data.copyOfRange(2, data.size)))
                if (!txContext.ackPending) {
                    txContext.ackPending = true
                    ackTimer = MiwearCallbackRunnable(this, 2).also { senderHandler.postDelayed(it, ACK_DELAY_MS) }
                }
            }
        }
    }

    /** Numbers and sends queued items while fewer than windowSize wait for an ack. */
    fun sendNext() {
        for (item in sendQueue) {
            if (sendQueue.count { it.waitingAck } >= config.windowSize) break
            if (item.waitingAck) continue
            item.sequence = txContext.sendSeq
            item.packet.header.seqNumber = txContext.sendSeq.toByte()
            txContext.sendSeq = (txContext.sendSeq + 1) and 255
            txContext.state = TXState.TX_STATE_BUSY
            send(item)
        }
    }

    /** Writes the item, marks it waiting for its ack and re-arms its timeout. */
    fun send(item: SendItem) {
        if (!item.retransmit) item.callback?.onResult(item.sequence, -2, null)
        item.waitingAck = true
        transportL0?.write(item.packet)
        item.timeoutRunnable?.let {
            senderHandler.removeCallbacks(it)
            senderHandler.postDelayed(it, ACK_TIMEOUT_MS)
        }
    }

    fun resend(item: SendItem) {
        txContext.retryCount++
        item.retransmit = true
        send(item)
    }

    fun cancelAckTimer() {
        ackTimer?.let { senderHandler.removeCallbacks(it) }
        txContext.ackPending = false
    }

    companion object {
        const val ACK_TIMEOUT_MS = 3000L
        const val ACK_DELAY_MS = 100L

        /** Sends an ACK (or NAK) header packet for [rxSeq]. */
        @JvmStatic
        fun sendAck(transport: TransportL1, rxSeq: Byte, isAck: Boolean) {
            transport.transportL0?.write(L1HeaderPacket(isAck, rxSeq, false))
            transport.txContext.ackSeq = rxSeq.toInt() and 255
        }
    }
}
