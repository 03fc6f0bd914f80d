/*
 * Holds the shared state of an SPP send/receive queue: the packet waiting for a reply, its
 * callback, and an IDLE/READY/WAITING state that the helper runnables and callbacks read and
 * change. The constructor builds the timer and the work handler on the SPP looper, so message
 * handling and timeouts run on that thread, and results are posted to the main looper. Incoming
 * bytes go to the worker's parseLoop. stop cancels any scheduled timeout and drops the pending
 * packet before it returns to IDLE.
 */
package spp.queue

import android.os.Handler
import android.os.Looper
import app.wear.task.DataCallback
import ble.channel.TaskScheduler
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.spp.SppState
import spp.SppLooperHolder
import spp.SppPacket
import spp.SppWorker

internal class SppController: spp.queue.SppDataListener {

    lateinit var channel: spp.queue.SppChannel
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    val packetSender: SppWorker
    val timeoutTimer: TaskScheduler
    @Volatile var pendingPacket: SppPacket? = null
    @Volatile var state: SppState = SppState.IDLE
        /**
         * Other classes can change state only through setState, which logs every change.
         */
        private set
    var packetQueue: DataCallback<SppPacket>? = null
    val workHandler: Handler
    var pendingCallback: SendCallback? = null
    val timeoutTask: TaskScheduler.Task

    init {
        val looper = SppLooperHolder.getLooper()
        timeoutTimer = TaskScheduler(looper)
        // Messages on this handler go to SppHandlerCallback, which treats what == 1 as a received
        // packet.
        workHandler = Handler(looper, spp.queue.SppHandlerCallback(this@SppController))
        packetSender = SppWorker(workHandler)
        // Response timeout. It is tagged with the class name, so the "send" check in
        // SppSendCallback never cancels it. It reports -4 and returns state to IDLE.
        timeoutTask = object : TaskScheduler.Task(SppController::class.java.simpleName) {
            override fun execute() {
                val callback = pendingCallback
                pendingPacket = null
                setState(SppState.IDLE)
                callback?.onCallback(0, -4, "waiting response time out")
            }

            override fun finish() {
                timeoutTimer.clearTask()
            }
        }
    }

    override fun onDataReceived(data: ByteArray) {
        packetSender.parseLoop(data)
    }

    fun stop() {
        timeoutTimer.cancel()
        pendingPacket = null
        setState(SppState.IDLE)
    }

    fun setState(s: SppState) {
        logger.d("TaskQueueV1", String.format("state=%s", s))
        state = s
    }
}
