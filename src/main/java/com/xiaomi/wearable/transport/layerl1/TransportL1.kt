package com.xiaomi.wearable.transport.layerl1

import android.os.Handler
import spp.SendCallback
import spp.SppLooperHolder

/**
 * Layer-1 sender: numbers queued packets (0..255, wrapping), keeps each until its ack moves
 * txBase past it, and writes every packet through [output] on the sender handler's thread.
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
    var output: ((L1Packet) -> Unit)? = null
    var ackTimer: Runnable? = null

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
        item.waitingAck = true
        output?.invoke(item.packet)
        item.timeoutRunnable?.let {
            senderHandler.removeCallbacks(it)
            senderHandler.postDelayed(it, ACK_TIMEOUT_MS)
        }
    }

    fun resend(item: SendItem) {
        txContext.retryCount++
        send(item)
    }

    fun cancelAckTimer() {
        ackTimer?.let { senderHandler.removeCallbacks(it) }
        txContext.ackPending = false
    }

    companion object {
        const val ACK_TIMEOUT_MS = 3000L

        /** Sends an ACK (or NAK) header packet for [rxSeq]. */
        @JvmStatic
        fun sendAck(transport: TransportL1, rxSeq: Byte, isAck: Boolean) {
            transport.output?.invoke(L1HeaderPacket(isAck, rxSeq, false))
            transport.txContext.ackSeq = rxSeq.toInt() and 255
        }
    }
}
