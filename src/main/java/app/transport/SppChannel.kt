/*
 * Adapts an SppConnection to the queue's SppChannel interface. open registers this object as the
 * connection's data listener, writes go straight to the connection, and incoming data goes through
 * onDataReceive to the receiver.
 */
package app.transport

import com.xiaomi.wearable.core.logger
import codec.HexUtil
import spp.SppConnection
import spp.queue.ChannelCallback
import spp.queue.SppDataListener

class SppChannel(val transport: SppConnection) : spp.queue.SppChannel {

    lateinit var receiver: SppDataListener
        private set

    override fun getMaxPayloadSize(): Int {
        // A fixed payload limit, unlike BleChannel, which derives its limit from the MTU.
        return 16394
    }

    override fun setReceiver(receiver: SppDataListener) {
        this.receiver = receiver
    }

    override fun write(data: ByteArray?, callback: ChannelCallback?) {
        // The channel callback is wrapped in a PacketForwarder before the write goes to the
        // connection.
        transport.write(data, PacketForwarder(callback))
    }

    override fun close() {
        transport.close()
    }

    override fun open() {
        transport.setDataListener(this)
    }

    /**
     * data must be non-null, or data!! throws. Only the first eight bytes are logged: a 20-byte
     * array logs bytes 0 to 7, and a 5-byte array logs all 5. The full array always reaches the
     * receiver.
     */
    fun onDataReceive(data: ByteArray?) {
        val logData: ByteArray = if (data!!.size >= 8) {
            val logData = ByteArray(8)
            System.arraycopy(data, 0, logData, 0, 8)
            logData
        } else {
            val logData = ByteArray(data.size)
            System.arraycopy(data, 0, logData, 0, data.size)
            logData
        }
        logger.i("SppChannel", "onDataReceive: ${HexUtil.toHex(logData)}")
        receiver.onDataReceived(data)
    }

}
