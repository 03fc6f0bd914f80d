/*
 * Translates a channel send status into the task's send result, or reports nothing if the task was
 * cancelled. Status 0 stays 0, and -2, -3, -5, -6 and -7 are remapped. Any other status passes
 * through unchanged.
 */
package app.wear.task

import com.xiaomi.wearable.core.WearApiTask

import ble.channel.StatusListener

class SendResultListener(private val apiTask: WearApiTask) : StatusListener {
    override fun onStatus(status: Int) {
        if (apiTask.isCanceled) return
        when (status) {
            0 -> apiTask.onSendResult(0)
            -2 -> apiTask.onSendResult(-1)
            -3 -> apiTask.onSendResult(-4)
            -5  -> apiTask.onSendResult(-9)
            -6 -> apiTask.onSendResult(-10)
            -7 -> apiTask.onSendResult(-11)
            else -> apiTask.onSendResult(status)
        }
    }
}
