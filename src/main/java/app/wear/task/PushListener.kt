/*
 * Passes each packet it receives to the queue's dispatchMessage2 as type 102, keeping its data
 * type.
 */
package app.wear.task

class PushListener(private val queue: app.wear.task.BleTaskQueue): ble.channel.DataCallback{
    override fun onData(data: ByteArray?, dataType: Byte) {
        queue.dispatchMessage2(102, dataType.toInt(), data)
    }

}
