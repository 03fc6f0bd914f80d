package ble.characteristic

import app.ble.miui.BleGatt
import app.wear.task.SendResultListener
import ble.channel.DataCallback
import ble.channel.PacketCallback
import ui.listener.ValueListener
import java.util.UUID

/**
 * A write channel ([first], on txUuid) and a notify channel ([second], on rxUuid) used as one:
 * packets go out on first, and what arrives on second reaches the callback.
 */
class ChannelPair(gatt: BleGatt, serviceUuid: UUID, txUuid: UUID, rxUuid: UUID, callback: DataCallback?) :
    PacketCallback {
    val first = CharacteristicChannel(gatt, serviceUuid, txUuid, null)
    val second = CharacteristicChannel(gatt, serviceUuid, rxUuid, callback)

    override fun onPacket(opcode: Byte, pkt: ByteArray, cb: SendResultListener?) = first.onPacket(opcode, pkt, cb)

    /** Shared by both ends' start: [listener] gets null once both started, or the first failure. */
    class PairStartListener(private val listener: ValueListener<Void?>) : ValueListener<Void?> {
        private var started = 0
        private var done = false

        @Synchronized
        override fun onIndex(index: Int) {
            if (done) return
            done = true
            listener.onIndex(index)
        }

        @Synchronized
        override fun onValue(value: Void?) {
            if (done || ++started < 2) return
            done = true
            listener.onValue(null)
        }
    }
}
