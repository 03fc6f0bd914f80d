/*
 * Runnable that, when run, sends its one item through the given transport.
 */
package transport

import com.xiaomi.wearable.transport.layerl1.TransportL1

class SendItemTask(val transport: TransportL1, val sendItem: TransportL1.SendItem) : Runnable {
    override fun run() {
        transport.send(sendItem)
    }
}
