/*
 * Turns one transport send callback into task results and logs it with readable code and channel
 * names. Only code -2 touches the queue, arming its response timeout; the other handled codes
 * report a send result to the task.
 */
package app.wear.task

import com.xiaomi.wearable.core.WearApiTask
import com.xiaomi.wearable.core.logger

class SendCallback(val channel: Byte, val task: WearApiTask, val queue: TaskQueueV2) : spp.SendCallback {
    override fun onCallback2(auxId: Int, code: Int, s: String) {
        // The names only feed the log line; -3 is handled below but logs as "error callback code".
        val codeStr = when (code) {
            -4 -> "SEND_CMD_TIMEOUT"
            -1 -> "SEND_FAILURE"
            0 -> "SEND_SUCCESS"
            1 -> "SEND_CONFIRM"
            -2 -> "SEND_START"
            else -> "error callback code"
        }
        // Values outside 1..9 still log and are still handled by the code switch.
        val channelStr = when (channel.toInt()) {
            1 -> "TRANSPORT_CHANNEL_PB"
            2 -> "TRANSPORT_CHANNEL_MASS"
            3 -> "TRANSPORT_CHANNEL_MASS_VOICE"
            4 -> "TRANSPORT_CHANNEL_FILE_SENSOR"
            5 -> "TRANSPORT_CHANNEL_FILE_FITNESS"
            6 -> "TRANSPORT_CHANNEL_OTA"
            7 -> "TRANSPORT_CHANNEL_NETWORK"
            9 -> "TRANSPORT_CHANNEL_RESEARCH"
            8 -> "TRANSPORT_CHANNEL_LYRA"
            else -> "UNKNOWN CHANNEL"
        }
        logger.i("TaskQueueV2", "onCallback() called with: packetId = $auxId, code = $codeStr, channel = $channelStr")
        // Codes -4, -3 and -1 map to task send errors -13, -12 and -2.
        when (code) {
            -4 -> {
                task.onSendResult(-13)
            }
            -3 -> {
                task.onSendResult(-12)
            }
            -2 -> {
                // Sending started: arm the response timeout
                val timeout = task.timeout
                // A timeout of zero or less arms nothing, so the task can wait forever.
                if (timeout > 0) {
                    val message = queue.timeoutHandler.obtainMessage(TaskQueueV2.MSG_TIMEOUT, task)
                    queue.timeoutHandler.sendMessageDelayed(message, timeout.toLong())
                }
            }
            -1 -> {
                task.onSendResult(-2)
            }
            // Success completes every channel except 1; channel 1 completes only on confirm (code
            // 1), so a PB task never sees onSendResult twice.
            0 -> {
                if (channel.toInt() != 1) {
                    task.onSendResult(0)
                }
            }
            1 -> {
                if (channel.toInt() == 1) {
                    task.onSendResult(0)
                }
            }
        }
    }
}
