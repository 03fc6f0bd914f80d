/*
 * Sends the stored packet through ReceiverQueue.sendPacket once the channel reports any result;
 * the channel number is unused.
 */
package app.transport

import com.xiaomi.wearable.transport.layerl1.L1Packet
import spp.queue.ChannelCallback

class PacketSendTask(
    private val owner: ReceiverQueue,
    private val packet: L1Packet?
) : ChannelCallback {

    override fun onResult(channelNumber: Int) = owner.sendPacket(packet)

}
