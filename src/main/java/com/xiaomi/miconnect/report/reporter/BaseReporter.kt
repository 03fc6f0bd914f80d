package com.xiaomi.miconnect.report.reporter

import android.content.Context
import android.os.SystemClock
import androidx.annotation.CallSuper
import com.xiaomi.miconnect.report.MiconnectReport
import app.ble3.Logger2
import app.pool.ObjectPool
import app.supplier.Supplier2
import java.util.concurrent.atomic.AtomicLong

/**
 * Abstract base class for reporter instances that handle pooled event reporting and tracking.
 *
 * Subclass should:
 * - Provide a tracked [eventName]
 * - Define [requiredKeys] and [defaultMetadata]
 */
abstract class BaseReporter(context: Context, maximumPoolSize: Int) : Supplier2<Any> {
    val tag = javaClass.simpleName
    protected val sequence = AtomicLong(0)

    abstract val eventName: String
    abstract val requiredKeys: Set<String>
    abstract val defaultMetadata: Map<String, Any?>
    protected val registry = JobRegistry()
    val pool = ObjectPool<Event<*, *>>(maximumPoolSize)

    /**
     * Base class for events obtained from a [BaseReporter].
     *
     * Holds metadata and tracks it through the owning reporter.
     */
    abstract class Event<RT : BaseReporter, TT : Event<RT, TT>>(private val reporter: BaseReporter) {

        var startTime: Long = -1L

        // Inside with(reporter) in track(), eventName resolves to the reporter's property, so this
        // constant is not what gets tracked.
        val eventName: String = "Performance"

        protected val metadata = mutableMapOf<String, Any?>()

        // Argument order is value, then key; a repeated key overwrites the earlier value.
        fun putMetadata(value: Any?, key: String) {
            metadata[key] = value
        }

        /**
         * Recycles the event and returns it to the pool.
         */
        @CallSuper
        fun recycle() {
            with(reporter) {
                // Cleared before release so the next user of this pooled event starts with no
                // metadata.
                metadata.clear()
                startTime = SystemClock.elapsedRealtime()
                pool.release(this@Event)
            }
        }

        /**
         * Tracks the reporter's default metadata merged with this event's metadata, after validating
         * required keys; logs missing entries if applicable. Restarts the event's start time.
         */
        open fun track(): Event<RT, TT> {
            with(reporter) {
                if (!MiconnectReport.trackingPermissionGranted) {
                    Logger2.info(tag, "isTrackingPermissionGranted false")
                } else if (!ReportSwitches.uepOpen) {
                    Logger2.debug(tag, "uepOpen false")
                } else {
                    val tracker = MiconnectReport.miconnectReportImpl.tracker
                    // Stays null unless a required key is missing, so no set is allocated on the
                    // common path.
                    var keysCheck: MutableSet<String>? = null

                    for (key in requiredKeys) {
                        if (!metadata.keys.contains(key)) {
                            keysCheck = (keysCheck ?: mutableSetOf()).apply { add(key) }
                        }
                    }
                    if (keysCheck == null) {
                        // On duplicate keys the right-hand map wins, so event metadata overrides
                        // the reporter's defaults.
                        tracker.track(eventName, (defaultMetadata + metadata).toMap())
                    } else {
                        Logger2.warn(tag, "Tracking failed, missing required keys=$keysCheck")
                    }
                }
            }
            // Reset even when tracking was skipped, so a repeated track() measures from the
            // previous call.
            startTime = SystemClock.elapsedRealtime()
            return this
        }

    }

    /**
     * Obtains an event instance from the pool, stamped with the current start time.
     */
    @Suppress("UNCHECKED_CAST")
    fun <TT : Event<*, *>> obtainEvent(): TT {
        // The pool is typed to the base Event, so the result is cast back to the concrete event
        // type.
        val item = (pool.acquire() ?: get()) as Event<*, *>
        item.startTime = SystemClock.elapsedRealtime()
        return item as TT
    }

    /**
     * Removes the event scheduled under [key], cancelling its timeout, or returns null if none is scheduled.
     */
    fun getEvent(key: String): Event<*, *>? = registry.removeJob(key)

    /**
     * Schedules [event] under [key]; [timeoutHandler] runs if it is still scheduled after [timeoutMs].
     */
    fun scheduleEvent(key: String, event: Event<*, *>, timeoutMs: Long, timeoutHandler: () -> Unit) =
        registry.scheduleWithTimeout(key, event, timeoutMs, timeoutHandler)
}
