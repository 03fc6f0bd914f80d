/*
 * Times API calls per app and reports them as "apiProcessDuration" events. startApiCall schedules
 * a tracker under the key "appId##apiName". endApiCall finds the tracker by the same key, records
 * duration and error code, tracks it with pver "v2" and recycles it. If the timeout fires first,
 * the scheduled action reports the elapsed time with the code -2999.
 */
package com.xiaomi.miconnect.report.reporter.impl

import android.os.SystemClock
import app.ble3.Logger2
import com.xiaomi.miconnect.report.MiconnectReport
import com.xiaomi.miconnect.report.reporter.BaseReporter
import com.xiaomi.miconnect.report.reporter.DeviceTags
import com.xiaomi.miconnect.report.reporter.StatTags

class ApiDurationReporter : BaseReporter(MiconnectReport.context, 5) {
    companion object {
        @JvmField
        val lazyInstance: Lazy<ApiDurationReporter> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                ApiDurationReporter()
            }
    }

    override val eventName: String = "apiProcessDuration"
    override val defaultMetadata: Map<String, Any> =
        mapOf(DeviceTags.osPlatform, StatTags.statPtime, DeviceTags.deviceName)
    override val requiredKeys: Set<String> =
        setOf("appid", "apiName", "idm_errcode", "call_duration", "pver")

    class ApiDurationTracker(reporter: ApiDurationReporter) :
        Event<ApiDurationReporter, ApiDurationTracker>(reporter) {
        var timeoutMillis: Long = 0L
        // Sets pver "v2", one of the required keys, just before tracking. Both the end path and
        // the timeout path report through this method.
        fun finishWithVersion() {
            putMetadata("v2", "pver")
            track()
        }
    }

    override fun get(): Event<ApiDurationReporter, ApiDurationTracker> {
        return ApiDurationTracker(this).apply {
            // Three seconds. A call still running after this is reported with the code -2999
            // when the scheduled timeout fires.
            timeoutMillis = 3 * 1000L
        }
    }

    fun startApiCall(appId: Int, apiName: String) {
        // For example, appId 7 and apiName "scan" give the key "7##scan".
        val key = "$appId##$apiName"
        val tracker: ApiDurationTracker = obtainEvent()
        tracker.putMetadata(appId, "appid")
        tracker.putMetadata(apiName, "apiName")
        scheduleEvent(key, tracker, tracker.timeoutMillis) {
            Logger2.warn("ApiDurationReporter", "$apiName no result in ${tracker.timeoutMillis}ms")
            tracker.putMetadata(SystemClock.elapsedRealtime() - tracker.startTime, "call_duration")
            tracker.putMetadata(-2999, "idm_errcode")
            tracker.finishWithVersion()
        }
    }

    fun endApiCall(appId: Int, errCode: Int, apiName: String) {
        // A key with no pending tracker, or one holding another event type, is ignored.
        getEvent("$appId##$apiName")?.let { event ->
            if (event is ApiDurationTracker) {
                event.apply {
                    val duration = SystemClock.elapsedRealtime() - startTime
                    // Calls that took longer than the timeout are reported as -2999
                    val e = if (duration > timeoutMillis) -2999 else errCode
                    putMetadata(duration, "call_duration")
                    putMetadata(e, "idm_errcode")
                    finishWithVersion()
                    recycle()
                }
            }
        }
    }
}
