/*
 * Supplies SPP channels to the TaskQueueV2 base and starts the session when opened. Every
 * createChannel call wraps the same lazily read connection in a new SppChannel. open runs the base
 * open first, then sends a start request, and moves the queue to state -13 if that request reports
 * code -4.
 */
package app.wear.task

import app.transport.SppChannel
import com.xiaomi.wearable.core.WearApiTask
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.wear.api.SppWearApi
import spp.SppConnection
import spp.SendCallback

internal class SppTaskQueueV2(val sppApiCall: SppWearApi) : TaskQueueV2(sppApiCall) {
    /**
     * Lazy, so sppApiCall.sppApi is read only when the first channel is created.
     */
    val sppClient: Lazy<SppConnection>


    init {
        sppClient = lazy { sppApiCall.sppApi }
    }

    override fun retry(task: WearApiTask) {
        super.retry(task)
    }

    override fun createChannel(): spp.queue.SppChannel {
        val sppChannel: SppChannel = SppChannel(sppClient.value)
        return sppChannel
    }

    override fun open() {
        super.open()
        sendStartRequest2(object : SendCallback {
            override fun onCallback2(packetId: Int, code: Int, message: String?) {
                logger.d(
                    TAG,
                    "onCallback() called with: packetId = $packetId, code = $code, message = $message"
                )
                if (code == -4) {
                    setState(-13)
                }
            }
        })
    }

    companion object {
        private const val TAG = "TaskQueueV2"
    }
}
