/*
 * Passes each packet it receives to the queue's dispatchMessage2 as type 103, keeping its data
 * type.
 */
package app.wear.task

class WriteAckListener(private val queue: app.wear.task.BleTaskQueue): ble.channel.DataCallback{
    override fun onData(data: ByteArray?, dataType: Byte) {
        queue.dispatchMessage2(103, dataType.toInt(), data)
    }

}
