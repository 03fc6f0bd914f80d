/*
 * Runs one send for SppController. If the controller is not IDLE, the send is refused and a
 * failure is posted to the main thread. Otherwise it records the packet and callback, moves to
 * READY, schedules a 10-second send timeout and writes the bytes with an SppSendCallback that
 * moves the state on.
 */
package spp.queue

import com.xiaomi.resourcemanager.lock.runtime.lock.LockTask
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.spp.SppState
import spp.SppPacket

internal class SppPacketPost(
        private val owner: SppController,
        private val sppPacket: SppPacket,
        private val sendCallback: SendCallback?)
    :Runnable{
    override fun run() {
        owner.apply {
            fun sendData(sppPkt: SppPacket, callback: SendCallback?): Boolean {
                return if (state != SppState.IDLE) {
                    logger.w("TaskQueueV1", "send failed for current state is not IDLE: $state")
                    mainHandler.post(LockTask(callback, this@SppPacketPost.owner, 1))
                    false
                } else {
                    logger.i("TaskQueueV1", "socket sendData: $sppPkt")
                    if (sppPkt.header.needResponseFlag == 1) {
                        // Only packets that expect a reply are recorded, because SppSendCallback
                        // and SppHandlerCallback use pendingPacket to decide whether to wait and
                        // to match the reply.
                        pendingPacket = sppPkt
                    }
                    pendingCallback = callback
                    setState(SppState.READY)
                    // If a timeout is already pending, it is left as it is and not rescheduled.
                    if (!timeoutTimer.isPending) {
                        val task = SppSendTimeoutTask(this@SppPacketPost.owner)
                        timeoutTimer.schedule(task, 10000L)
                    }
                    channel.write(sppPkt.toBytes(), SppSendCallback(this@SppPacketPost.owner, callback))
                    true
                }
            }
            val result = sendData(sppPacket, sendCallback)
            logger.i("TaskQueueV1", "sendData: result $result")
        }
    }

}
