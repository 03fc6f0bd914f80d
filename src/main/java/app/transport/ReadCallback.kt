/*
 * Receives notification bytes for a BleChannel, logs them as hex and passes non-null data on to
 * the channel's receiver. Index events are ignored.
 */
package app.transport

import com.xiaomi.wearable.core.logger
import ui.listener.ValueListener
import codec.HexUtil

class ReadCallback(private val channel: BleChannel) : ValueListener<ByteArray> {

    override fun onIndex(index: Int) {}

    override fun onValue(data: ByteArray?) {
        logger.d("BleChannel", "onRead() called with: data = ${HexUtil.toHex(data)}")
        data?.let { channel.receiver.onDataReceived(it) }
    }
}
