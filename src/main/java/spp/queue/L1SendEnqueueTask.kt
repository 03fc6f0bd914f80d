package spp.queue

import com.xiaomi.continuity.miwear.core.MiwearConfigRunnable
import com.xiaomi.wearable.transport.layerl1.TransportL1

/**
 * Posted on the L1 sender handler by SppTransportV2.enqueuePacket (kind 1): queues the send task's
 * packet in [target]'s send queue, after every item of the same or a higher priority, and sends
 * what the window allows. The item's result reaches the task's callback; its ack timeout runs the
 * L1 send-timeout handling.
 */
class L1SendEnqueueTask(val target: Any, val arg: Any, val kind: Int) : Runnable {
    override fun run() {
        val transport = target as TransportL1
        val task = arg as TransportL1.SendTask
        val item = TransportL1.SendItem(task.packet, task.priority) { sequence, code, _ ->
            task.callback?.onCallback2(sequence, code, null)
        }
        item.timeoutRunnable = MiwearConfigRunnable(transport, item, 1)
        val index = transport.sendQueue.indexOfFirst { it.priority < item.priority }
        if (index < 0) transport.sendQueue.add(item) else transport.sendQueue.add(index, item)
        transport.sendNext()
    }
}
