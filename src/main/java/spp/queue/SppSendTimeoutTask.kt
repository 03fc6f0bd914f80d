/*
 * Send timeout with the tag "send", so SppSendCallback can cancel it. When it fires, it reports -2
 * to the pending callback and closes the channel.
 */
package spp.queue

import ble.channel.TaskScheduler
import java.util.concurrent.TimeoutException

internal class SppSendTimeoutTask(private val owner: SppController): TaskScheduler.Task("send") {

    @Throws(TimeoutException::class)
    override fun execute() {
        owner.apply {
            val callback = pendingCallback
            callback?.onCallback(0, -2, "send time out")
            channel.close()
        }
    }

    override fun finish() {
        owner.timeoutTimer.clearTask()
    }
}
