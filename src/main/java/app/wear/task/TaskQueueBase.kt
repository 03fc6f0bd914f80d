/*
 * Schedules wear API tasks one at a time. pendingTasks holds tasks waiting to send, responseTasks
 * holds sent tasks awaiting replies, and currentTask is the one being sent. apiTasksLock guards
 * the lists and runningLock guards currentTask, and runNext takes runningLock before apiTasksLock.
 * When a task reports back through enqueue, complete, remove, submit or cancel, runNext starts the
 * next pending task only if the reporting task was current. Timeouts are TTL messages on a
 * main-looper Handler keyed by the task.
 */
package app.wear.task

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.annotation.CallSuper
import androidx.annotation.GuardedBy
import com.xiaomi.wearable.core.WearApiTask
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.wear.api.WearApiCall

abstract class TaskQueueBase(wearApiCall: WearApiCall<*>) : WearTaskController {
    companion object {
        private const val TTL = 0
        private const val TAG = "TaskQueueV1"
    }

    // Fires when a task was not sent, or its response did not arrive, within the task's timeout
    val timeoutHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // A timed-out task that is still pending gets send result -1, one already in responseTasks
        // gets onResponseTimeout, and one in neither list is ignored.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                TTL -> {
                    synchronized(apiTasksLock) {
                        val apiTask = msg.obj as WearApiTask
                        if (pendingTasks.contains(apiTask)) {
                            apiTask.onSendResult(-1)
                        } else if (responseTasks.contains(apiTask)) {
                            apiTask.onResponseTimeout()
                        }
                    }

                }
            }
        }

    }
    val apiTasksLock = Any()
    val runningLock = Any()
    @GuardedBy("mRunningLock")
    @Volatile
    var currentTask: WearApiTask? = null
    @Volatile
    var connected = false

    @GuardedBy("mApiTasksLock")
    val pendingTasks = ArrayList<WearApiTask>()
    /**
     * Every access to this list in this class also happens under apiTasksLock.
     */
    val responseTasks = ArrayList<WearApiTask>()

    /**
     * Both lists are emptied under the lock, and their tasks then get onDisconnect with the lock
     * released, pending tasks first.
     */
    override fun setState(state: Int) {
        val pendingCopy: List<WearApiTask>
        val responseCopy: List<WearApiTask>
        synchronized(apiTasksLock) {
            pendingCopy = ArrayList(pendingTasks)
            pendingTasks.clear()
            responseCopy = ArrayList(responseTasks)
            responseTasks.clear()
        }
        pendingCopy.forEach { it.onDisconnect() }
        responseCopy.forEach { it.onDisconnect() }
        synchronized(runningLock) {
            currentTask = null
        }
    }

    /**
     * A task needing a response moves to responseTasks with its timeout still running, while other
     * tasks leave with their timeout cancelled. When not connected, a response-needing task
     * advances the queue only later, through submit or cancel.
     */
    @CallSuper
    override fun enqueue(apiTask: WearApiTask) {
        synchronized(apiTasksLock) {
            pendingTasks.remove(apiTask)
            if (apiTask.needResponse()) {
                responseTasks.add(apiTask)
            }
        }
        if (!apiTask.needResponse()) {
            timeoutHandler.removeMessages(TTL, apiTask)
        }
        if (connected || !apiTask.needResponse()) {
            runNext(apiTask)
        }
    }

    override fun cancel(apiTask: WearApiTask) {
        logger.d(TAG, "onResponseTimeout() called with: apiTask = $apiTask")
        synchronized(apiTasksLock) {
            responseTasks.remove(apiTask)
        }
        if (!connected) {
            runNext(apiTask)
        }
    }

    override fun destroy() {
        timeoutHandler.removeMessages(TTL)
        synchronized(apiTasksLock) {
            pendingTasks.clear()
            responseTasks.clear()
        }
    }

    /**
     * Advances only when not connected, since a connected queue already advanced in enqueue.
     */
    override fun submit(apiTask: WearApiTask) {
        synchronized(apiTasksLock) {
            responseTasks.remove(apiTask)
        }
        timeoutHandler.removeMessages(TTL, apiTask)
        if (!connected) {
            runNext(apiTask)
        }
    }

    override fun open() {}

    override fun remove(apiTask: WearApiTask) {
        synchronized(apiTasksLock) {
            if (!pendingTasks.remove(apiTask)) {
                responseTasks.remove(apiTask)
            }
        }
        timeoutHandler.removeMessages(TTL, apiTask)
        runNext(apiTask)
    }

    @CallSuper
    override fun complete(apiTask: WearApiTask, keepTimeout: Boolean) {
        synchronized(apiTasksLock) {
            pendingTasks.remove(apiTask)
        }
        if (!keepTimeout) {
            timeoutHandler.removeMessages(TTL, apiTask)
        }
        runNext(apiTask)
    }

    /**
     * Matches either id or massDataId, searching pendingTasks first, and cancels the first match.
     * Unknown ids do nothing.
     */
    override fun setTimeout(id: Int) {
        var target: WearApiTask? = null
        synchronized(apiTasksLock) {
            target = pendingTasks.find { it.id == id || it.massDataId == id }
            if (target == null) {
                target = responseTasks.find { it.id == id || it.massDataId == id }
            }
        }
        target?.cancel()
    }

    override fun isRunning(): Boolean {
        return synchronized(apiTasksLock) {
            pendingTasks.isEmpty() && currentTask == null
        }
    }

    override fun retry(apiTask: WearApiTask) {
        synchronized(apiTasksLock) {
            pendingTasks += apiTask
        }
        synchronized(runningLock) {
            if (currentTask == null) {
                logger.i(TAG, "enqueue run  $apiTask")
                runTask(apiTask)
            } else {
                logger.i(TAG, "enqueue $apiTask")
            }
        }
    }

    /**
     * Reports from tasks other than currentTask are ignored. The head of pendingTasks is run
     * without being removed, and it leaves the list through its own enqueue, complete or remove.
     */
    fun runNext(apiTask: WearApiTask) {
        synchronized(runningLock) {
            if (currentTask === apiTask) {
                var nextTask: WearApiTask? = null
                synchronized(apiTasksLock) {
                    nextTask = if (pendingTasks.isEmpty()) null else pendingTasks[0]
                }
                if (nextTask != null) {
                    runTask(nextTask!!)
                } else {
                    currentTask = null
                }
            }
        }
    }

    /**
     * onReceiveResponse runs on a snapshot, outside the lock. Removing non-matching entries
     * changes only the snapshot, not responseTasks.
     */
    fun dispatchResponse(cmd: Int, data: ByteArray?) {
        val ts: MutableList<WearApiTask>
        synchronized(apiTasksLock) {
            ts = ArrayList(responseTasks)
        }
        val it = ts.iterator()
        while (it.hasNext()) {
            val task = it.next()
            if (cmd == task.type) {
                task.onReceiveResponse(data)
            } else {
                it.remove()
            }
        }
    }


    @CallSuper
    open fun runTask(task: WearApiTask) {
        // Non-positive timeouts schedule nothing. The message's what value 0 equals TTL and its
        // obj is the task, so removeMessages(TTL, task) cancels just this timeout.
        if (task.timeout > 0) {
            timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(0, task), task.timeout.toLong())
        }
        currentTask = task
    }
}
