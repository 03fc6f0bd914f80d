/*
 * Adapts a BLE GATT connection to the SppChannel interface. Writes go to one characteristic, and
 * notifications on another are forwarded through ReadCallback to the receiver. Write outcomes are
 * posted to the shared SPP looper.
 */
package app.transport

import android.os.Handler
import android.os.HandlerThread
import app.ble.miui.BleGatt
import com.xiaomi.wearable.core.logger
import app.wear.task.TaskStarter
import spp.SppLooperHolder
import spp.queue.ChannelCallback
import spp.queue.SppChannel
import spp.queue.SppDataListener
import ui.listener.ValueListener
import java.util.UUID

class BleChannel(
    val connection: BleGatt,
    val serviceUUID: UUID,
    val writeUUID: UUID,
    val notifyUUID: UUID
) : SppChannel, TaskStarter {

    val handler: Handler
    /**
     * Must be set through setReceiver before notifications arrive, because ReadCallback reads it
     * and lateinit throws if it is unset.
     */
    lateinit var receiver: SppDataListener
        private set
    /**
     * Non-null while subscribed. It stops a repeated open from adding a second notification
     * listener.
     */
    var readCallback: ReadCallback? = null

    /**
     * Set by start and cleared by close. While it is set, start completes at once without enabling
     * notifications again.
     */
    var busy = false

    init {
        val thread = HandlerThread("BleChannel")
        thread.start()
        thread.quitSafely()
        // The handler runs on the shared SPP looper, not on the thread started above.
        handler = Handler(SppLooperHolder.getLooper())
    }


    override fun open() {
        var hasCharacteristic = connection.hasCharacteristic(serviceUUID, writeUUID)
        logger.i("BleChannel", "open: hasCharacteristic: $hasCharacteristic")
        // The read callback is added only when registerListener succeeds and no callback exists
        // yet.
        if (connection.registerListener(serviceUUID, notifyUUID) && readCallback == null) {
            val readCallback = ReadCallback(this)
            this.readCallback = readCallback
            connection.addCallback(notifyUUID, readCallback)
        }
    }

    override fun getMaxPayloadSize(): Int {
        // Subtracts the 3-byte ATT write header from the MTU; for example, an MTU of 23 gives a
        // payload of 20 bytes.
        return connection.mtu - 3
    }

    override fun setReceiver(receiver: SppDataListener) {
        this.receiver = receiver
    }

    override fun write(data: ByteArray?, callback: ChannelCallback?) {
        connection.writeCharacteristic(
            serviceUUID,
            writeUUID,
            data,
            object : ValueListener<Void?> {
                // Index events report code 2 to the caller, and value events report code 4; both
                // are posted so the callback runs on the SPP looper.
                override fun onIndex(index: Int) {
                    handler.post { callback?.onResult(2) }
                }

                override fun onValue(value: Void?) {
                    handler.post { callback?.onResult(4) }
                }
            })
    }

    override fun close() {
        busy = false
        readCallback?.let {
            connection.removeCallback(notifyUUID, it)
            readCallback = null
        }
    }

    public override fun start(callback: ValueListener<Void?>) {
        if (busy) {
            callback.onValue(null)
            return
        }
        busy = true
        connection.enableNotifications(serviceUUID, notifyUUID, callback)
    }

}
