/*
 * Forwards received channel data to the owner as message 105 with the channel number. The owner
 * must be a BleTaskQueue, or the cast throws.
 */
package app.transport

import app.wear.task.BleTaskQueue
import ble.channel.DataCallback

class PacketForwarder(val owner: Any?) : DataCallback {

    override fun onData(data: ByteArray?, channelNumber: Byte) {
        (owner as BleTaskQueue).dispatchMessage2(105, channelNumber.toInt(), data)
    }
}
