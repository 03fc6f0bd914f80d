/*
 * A channel callback that ignores the channel number and hands the stored packet, data and length
 * to ReceiverQueue.sendData.
 */
package app.transport

import com.xiaomi.wearable.transport.layerl1.L1Packet
import spp.queue.ChannelCallback

class DataSendTask(
    private val owner: ReceiverQueue,
    private val packet: L1Packet?,
    private val data: ByteArray?,
    private val length: Int
) : ChannelCallback {

    override fun onResult(channelNumber: Int) = owner.sendData(packet, data, length)

}
