/*
 * Keeps reporter events under caller-chosen keys, each paired with a coroutine job, and evicts the
 * earliest-started event before an insert once 15 entries are held. scheduleWithTimeout launches a
 * delayed coroutine that drops the entry and runs the handler only if the entry is still there,
 * while removeJob takes an entry out and cancels its job.
 */
package com.xiaomi.miconnect.report.reporter

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class JobRegistry : CoroutineScope {

    /**
     * SupervisorJob keeps one failing timeout coroutine from cancelling the others.
     */
    override val coroutineContext = Dispatchers.Default + SupervisorJob()

    private val maxSize = 15
    private val jobs = ConcurrentHashMap<Any, JobRegistry.TrackerJob>()

    /**
     * Once the registry is full, drops the entry whose event started earliest.
     */
    fun evictOldest() {
        if (jobs.size < maxSize) {
            return
        }
        // Entries may be removed concurrently; on equal start times the first one found
        // stays.
        var oldest = jobs.entries.firstOrNull() ?: return
        for (job in jobs.entries) {
            if (job.value.tracker.startTime < oldest.value.tracker.startTime) {
                oldest = job
            }
        }
        println("remove key=${oldest.key}")
        removeJob(oldest.key)
    }

    fun removeJob(key: Any): BaseReporter.Event<*, *>? {
        val existing = jobs.remove(key)
        existing?.job?.cancel()
        return existing?.tracker
    }

    fun put(key: Any, tracker: BaseReporter.Event<*, *>) {
        evictOldest()
        removeJob(key)
        // This job has an empty body, so no timeout ever fires for entries added through put.
        val deadline = launch { }
        val job = JobRegistry.TrackerJob(tracker, deadline)
        jobs[key] = job
    }

    fun scheduleWithTimeout(key: Any, tracker: BaseReporter.Event<*, *>, timeoutMs: Long, timeoutHandler: () -> Unit) {
        evictOldest()
        val deadline = launch {
            delay(timeoutMs)
            // Removing before invoking means the handler is skipped once removeJob has already
            // taken this key.
            if (jobs.remove(key) != null) {
                timeoutHandler.invoke()
            }
        }
        val job = JobRegistry.TrackerJob(tracker, deadline)
        // Cancelling the previous job for this key stops its timeout from removing the new entry.
        removeJob(key)
        jobs[key] = job
    }

    data class TrackerJob(val tracker: BaseReporter.Event<*, *>, val job: Job)

}
