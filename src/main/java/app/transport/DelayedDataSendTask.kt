/*
 * Like DataSendTask, but passes length plus delay to sendData; for example, a length of 20 with a
 * delay of 5 reaches sendData as 25.
 */
package app.transport

import com.xiaomi.wearable.transport.layerl1.L1Packet
import spp.queue.ChannelCallback

class DelayedDataSendTask(
    private val owner: ReceiverQueue,
    private val packet: L1Packet?,
    private val data: ByteArray?,
    private val length: Int,
    private val delay: Int
) : ChannelCallback {

    override fun onResult(channelNumber: Int) = owner.sendData(packet, data, length + delay)

}
