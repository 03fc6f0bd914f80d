package ble.characteristic

import app.ble.miui.BleGatt
import app.wear.task.SendResultListener
import ble.channel.DataCallback
import ble.channel.PacketCallback
import com.xiaomi.wearable.core.logger
import ui.listener.ValueListener
import java.util.UUID

/**
 * One GATT characteristic of the wear service used as a data channel. A packet goes out as one
 * write of its data type byte followed by the payload; a notification comes back the same way and
 * reaches [callback] as payload and data type.
 */
open class CharacteristicChannel(
    val gatt: BleGatt,
    val serviceUuid: UUID,
    val uuid: UUID,
    val callback: DataCallback?
) : PacketCallback {
    var mtu = 23
    var compress = false
    var aes = false
    private var readListener: ValueListener<ByteArray>? = null

    fun configure(mtu: Int, compress: Boolean, aes: Boolean) {
        this.mtu = mtu
        this.compress = compress
        this.aes = aes
    }

    fun isReady(): Boolean = gatt.hasCharacteristic(serviceUuid, uuid)

    /** Registers for notifications of this characteristic; a second call adds no second listener. */
    fun prepare() {
        if (gatt.registerListener(serviceUuid, uuid) && readListener == null) {
            val listener = object : ValueListener<ByteArray> {
                override fun onIndex(index: Int) {}

                override fun onValue(value: ByteArray?) {
                    // An empty notification carries no data type and is dropped.
                    if (value == null || value.isEmpty()) return
                    callback?.onData(value.copyOfRange(1, value.size), value[0])
                }
            }
            readListener = listener
            gatt.addCallback(uuid, listener)
        }
    }

    /** Enables notifications; [listener] gets null once they are on, or the failure code. */
    fun start(listener: ValueListener<Void?>?) {
        gatt.enableNotifications(serviceUuid, uuid, object : ValueListener<Void?> {
            override fun onIndex(index: Int) {
                logger.i("CharacteristicChannel", "start $uuid failed: $index")
                listener?.onIndex(index)
            }

            override fun onValue(value: Void?) {
                listener?.onValue(null)
            }
        })
    }

    fun stop() {
        readListener?.let { gatt.removeCallback(uuid, it) }
        readListener = null
    }

    fun release() {
        stop()
    }

    /** Writes [opcode] and [pkt] in one write; the result is 0, or -7 when the write fails. */
    override fun onPacket(opcode: Byte, pkt: ByteArray, cb: SendResultListener?) {
        val data = ByteArray(pkt.size + 1)
        data[0] = opcode
        System.arraycopy(pkt, 0, data, 1, pkt.size)
        gatt.writeCharacteristic(serviceUuid, uuid, data, object : ValueListener<Void?> {
            override fun onIndex(index: Int) {
                cb?.onStatus(-7)
            }

            override fun onValue(value: Void?) {
                cb?.onStatus(0)
            }
        })
    }
}
