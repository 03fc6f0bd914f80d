/*
 * Routes packets from the primary channel pair into the queue. Data type 2 becomes message type
 * 100, and every other data type becomes 101.
 */
package app.wear.task

class ResponseDispatchListener(private val queue: app.wear.task.BleTaskQueue): ble.channel.DataCallback{
    override fun onData(data: ByteArray?, dataType: Byte) {
        if(dataType.toInt()==2) {
            queue.dispatchMessage2(100, dataType.toInt(), data)
        }else{
            queue.dispatchMessage2(101, dataType.toInt(), data)
        }
    }

}
