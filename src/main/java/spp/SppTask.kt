/*
 * Runs one of three unrelated jobs chosen by kind, casting target and argument to the types that
 * job expects. Kind 0 adds a connection listener to an SppClient, kind 1 handles a send timeout in
 * TransportL1, and any other value hands a Provider to a DeferredProviderHolder once. Objects that
 * do not match the kind end in a ClassCastException when the task runs.
 */
package spp

import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.transport.layerl1.TransportL1
import codec.HexFormatter as ByteHex
import i4.Provider
import j1.DeferredHandler
import z3.DeferredProviderHolder

class SppTask(
    val target: Any,
    val argument: Any?,
    val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val client = target as SppClient
                val listener = argument as ConnectionStateListener
                // Runs on the handler's thread; the contains check keeps a listener from being
                // registered twice.
                if (!client.listeners.contains(listener)) {
                    client.listeners.add(listener)
                }
            }
            1 -> {
                val transport = target as TransportL1
                val sendItem = argument as TransportL1.SendItem
                logger.i(
                    "TaskQueueV2",
                    "onSendTimeout() called with: sendItem.seqNumber = ${ByteHex.format(
                        sendItem.packet.header.seqNumber
                    )} , txbase = ${ByteHex.format(transport.sendWindow.txBase)}"
                )
                // Sequence bytes are compared as unsigned values from 0 to 255, and only an item
                // at or past the window base is acted on. With txBase 0x10 and a timed-out 0x12
                // still waiting, every waiting item from 0x12 up, such as 0x12 and 0x13, is marked
                // and resent, while 0x11 is not.
                if (sendItem.packet.header.seqNumber.toInt() and 255 >= transport.sendWindow.txBase.toInt() and 255) {
                    if (sendItem.waitingAck) {
                        for (item in transport.sendItems) {
                            if (item.waitingAck && (item.packet.header.seqNumber.toInt() and 255) >= (sendItem.packet.header.seqNumber.toInt() and 255)) {
                                logger.i("TaskQueueV2", "onSendTimeout: mark ${ByteHex.format(item.packet.header.seqNumber)} retransmission")
                                item.retransmit = true
                                transport.resend(item)
                            }
                        }
                    }
                }
                // Runs whether or not anything was resent, so the send queue keeps moving after a
                // timeout.
                transport.sendNext()
            }
            else -> {
                val holder = target as DeferredProviderHolder
                val value = argument as Provider
                // Only the first call passes the sentinel check. The swap then runs under the
                // holder's lock, and previous!! throws if handler was null.
                if (holder.provider !== DeferredProviderHolder.NOT_SET) throw IllegalStateException("provide() can be called only once.")
                val previous: DeferredHandler?
                synchronized(holder) {
                    previous = holder.handler
                    holder.handler = null
                    holder.provider = value
                }
                previous!!
            }
        }
    }
}
