package app.transport

import app.wear.task.BleTaskQueue
import ble.channel.DataCallback

class PacketForwarder(private val owner: Any?) : DataCallback {

    /**
     * owner must be a BleTaskQueue; the data goes out as message 105 with the channel number.
     */
    override fun onData(data: ByteArray?, channelNumber: Byte) {
        (owner as BleTaskQueue).dispatchMessage(105, channelNumber.toInt(), data)
    }
}
