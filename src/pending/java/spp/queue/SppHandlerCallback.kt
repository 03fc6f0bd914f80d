package spp.queue

import android.os.Handler
import android.os.Message
import com.xiaomi.continuity.proxy.PacketDispatchRunnable
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.spp.SppState
import spp.SppPacket
import spp.SppPacket.SppHeader

internal class SppHandlerCallback(private val owner: SppController) : Handler.Callback {

    /**
     * Only what == 1 is handled, but every message is reported as consumed.
     */
    override fun handleMessage(msg: Message): Boolean {
        owner.apply {
            when (msg.what) {
                1 -> {
                    val sppPacket = msg.obj as SppPacket
                    logger.i("TaskQueueV1", "onReceivePacket:$sppPacket, currentState = $state")
                    run {
                        if (state == SppState.WAITING) {
                            val pendingPacket = pendingPacket
                            // A packet whose opCodeSn matches the pending request ends the wait:
                            // the timer is cancelled, state returns to IDLE and the packet is
                            // dispatched on the main thread.
                            if (pendingPacket != null && pendingPacket.opCodeSn == sppPacket.opCodeSn) {
                                logger.i("TaskQueueV1", "notifyDataReceived on waiting status")
                                timeoutTimer.cancel()
                                setState(SppState.IDLE)
                                this.pendingPacket = null
                                this@SppHandlerCallback.owner.mainHandler.post(PacketDispatchRunnable(this@SppHandlerCallback.owner, sppPacket, 1))
                            }

                            val sppPacket1 = this.pendingPacket
                            if (sppPacket1 != null && sppPacket1.opCodeSn == sppPacket.opCodeSn) {
                                return@run
                            }
                            // A packet received while WAITING that does not match the pending
                            // request is logged and not dispatched.
                            logger.w("TaskQueueV1", "currentState waiting response,mPendingSendSppPacket $sppPacket1, opcodesn = ${sppPacket.opCodeSn.toInt()}")
                        } else {
                            // Outside WAITING, every received packet is dispatched.
                            logger.i("TaskQueueV1", "notifyDataReceived on status:$state")
                            owner.mainHandler.post(PacketDispatchRunnable(owner, sppPacket, 1))
                        }
                    }
                    // The acknowledgement is sent whichever state branch ran above.
                    if (sppPacket.header.needResponseFlag == 1) {
                        // The response opcode is the request opcode plus one, for 0, 2 and 4 only;
                        // e.g. 2 gives 3. Any other opcode throws here, before an ack is sent.
                        val opCode = sppPacket.opCode.let {
                            if (it == 4) 5
                            else if (it == 2) 3
                            else if (it == 0) 1
                            else throw IllegalArgumentException("opcode is invalid")
                        }
                        val deviceType = sppPacket.header.channelType
                        val opCodeSn = sppPacket.opCodeSn
                        // The ack copies channelType and opCodeSn from the request, clears
                        // needResponseFlag and carries no payload.
                        val header = SppHeader().apply { this.channelType = deviceType;needResponseFlag = 0;flag = 0 }
                        val payload = SppPacket().apply { this.header = header;this.payload = null;this.opCode = opCode;this.opCodeSn = opCodeSn;dataType = 0 }
                        logger.d("TaskQueueV1", " sendResponseData thread:${Thread.currentThread().name}")
                        // No SppSendCallback is attached, so this send's result never changes
                        // state.
                        channel.write(payload.toBytes(), null)
                    }
                }
            }
        }
        return true
    }

}
