/*
 * Handles the channel's write result. A success in READY moves to WAITING with a 10-second
 * response timeout if the pending packet wants a reply, and to IDLE if not. A failure other than
 * -2 resets to IDLE. Every result goes on to the callback on the main thread.
 */
package spp.queue

import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.spp.SppState

internal class SppSendCallback(private val owner: SppController, private val callback: SendCallback?) : spp.queue.ChannelCallback {
    override fun onResult(resultCode: Int) {
        owner.apply {
            // Reads the tag under the timer's lock, so that only the "send" timeout is cancelled
            // here.
            val taskName = timeoutTimer.run { synchronized(timeoutTimer) { if (isPending) task?.tag else "" } }
            if ("send" == taskName) timeoutTimer.cancel()
            if (resultCode == 0 && state == SppState.READY) {
                pendingPacket?.apply {
                    if (header.needResponseFlag == 1) {
                        setState(SppState.WAITING)
                        timeoutTimer.schedule(timeoutTask, 10000L)
                    } else {
                        setState(SppState.IDLE)
                    }
                } ?: setState(SppState.IDLE)
            } else if (resultCode != -2) {
                timeoutTimer.cancel()
                setState(SppState.IDLE)
                this@SppSendCallback.owner.pendingPacket = null
            }

            callback?.let { callback ->
                logger.d("TaskQueueV1", "callback code:$resultCode message:")
                owner.mainHandler.post(SppResultPost(callback, resultCode))
            }
        }
    }
}
