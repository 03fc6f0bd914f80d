/*
 * Provides a task queue whose transport is one BLE write/notify characteristic pair on the shared
 * service. createChannel builds the BleChannel from the service UUID and the two characteristics
 * in the companion. start first starts that channel. Only after the channel reports a value does
 * it wrap the caller's listener in CompleteOnErrorListener and send the start request.
 */
package app.wear.task

import com.xiaomi.wearable.wear.api.BleWearApiCall

import spp.queue.SppChannel
import app.log2.BleUuids
import app.transport.BleChannel

import ui.listener.ValueListener

import java.util.UUID

class BleSarTaskQueue(wearApiCall: BleWearApiCall) : TaskQueueV2(wearApiCall), TaskStarter {
    private val bleApiCall: BleWearApiCall = wearApiCall

    override fun createChannel(): SppChannel {
        // The non-null assertion throws if bleManager is unset, so the channel can only be created
        // once the GATT manager exists.
        val bleGatt = bleApiCall.bleManager!!
        val serviceUuid = SERVICE_UUID
        val writeUuid = SAR_WRITE_UUID
        val notifyUuid = SAR_NOTIFY_UUID
        return BleChannel(bleGatt, serviceUuid, writeUuid, notifyUuid)
    }

    override fun start(valueListener: ValueListener<Void?>) {
        // The cast below only succeeds when the object held by channelLazy is a BleChannel.
        val channel = channelLazy.value
        (channel as BleChannel).start(object : ValueListener<Void?> {
            override fun onValue(value: Void?) {
                val startListener = CompleteOnErrorListener(valueListener, value)
                // The start request is sent from inside the channel's onValue callback, so it
                // never goes out before the channel has started.
                sendStartRequest2(startListener)
            }

            // Index progress from channel start is ignored.
            override fun onIndex(index: Int) {}
        })
    }

    companion object {
        private val SERVICE_UUID: UUID = BleUuids.serviceUuid
        private val SAR_WRITE_UUID: UUID = BleUuids.characteristic95
        private val SAR_NOTIFY_UUID: UUID = BleUuids.characteristic94
    }
}
