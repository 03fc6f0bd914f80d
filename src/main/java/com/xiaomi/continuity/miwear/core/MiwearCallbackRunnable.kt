/*
 * Dispatches a posted task on its type code: 0 uninitializes a MiwearCore, 1 releases an
 * NsdManager's listeners, 2 sends an ack from a TransportL1, and any other code treats the target
 * as an interface name for the soft AP callbacks. The target must match the type, or the cast
 * throws ClassCastException.
 */
package com.xiaomi.continuity.miwear.core

import com.xiaomi.continuity.proxy.NsdManager
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.transport.layerl1.TransportL1
import app.interconnect.InterconnectionManager

// Runs one of several posted tasks, selected by [type].
class MiwearCallbackRunnable(@JvmField val target: Any, @JvmField val type: Int) : Runnable {
    override fun run() {
        when (this.type) {
            0 -> MiwearCore.runDoUnInit(target as MiwearCore?)
            1 -> (target as NsdManager).releaseListeners()
            2 -> {
                val transport = target as TransportL1
                logger.i("TaskQueueV2", "reply ack timer")
                // The receive sequence is read before the ack timer is cancelled, and that value
                // is the one passed to sendAck.
                val rxSeq = transport.txContext.rxSeq
                transport.cancelAckTimer()
                TransportL1.sendAck(transport, rxSeq, true)
            }
            else -> {
                val iface = target as String
                // The lock is held for the whole loop so the indices stay valid against changes
                // made under the same lock; each callback runs while it is held.
                synchronized(InterconnectionManager.softApCallbacks) {
                    for (i in 0..<InterconnectionManager.softApCallbacks.size()) {
                        val softApCallback: InterconnectionManager.SoftApCallback =
                            InterconnectionManager.softApCallbacks.valueAt(i)
                        softApCallback.onSoftApIface(iface)
                    }
                }
            }
        }
    }
}
