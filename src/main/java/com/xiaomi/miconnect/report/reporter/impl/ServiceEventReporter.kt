/*
 * Defines the "serviceEvent" reporter. Its trackers carry appid, en and rt along with the shared
 * default tags, and they are stamped with pver "v2" when reported. The class has no helper that
 * fills or sends a tracker, so setting metadata, calling report and any recycling are left to the
 * code holding the tracker.
 */
package com.xiaomi.miconnect.report.reporter.impl

import com.xiaomi.miconnect.report.MiconnectReport
import com.xiaomi.miconnect.report.reporter.BaseReporter
import com.xiaomi.miconnect.report.reporter.DeviceTags
import com.xiaomi.miconnect.report.reporter.StatTags
import kotlin.LazyThreadSafetyMode

class ServiceEventReporter: BaseReporter(
    MiconnectReport.context,
    5
) {
    companion object{
        /**
         * A lazy, synchronized singleton that all callers share.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ServiceEventReporter() }
    }
    override val eventName = "serviceEvent"
    private val commonParams = mapOf(
        DeviceTags.osPlatform,
        StatTags.statCount,
        DeviceTags.deviceName
    )
    override val defaultMetadata: Map<String, Any?>
        get() = commonParams

    private val allowedKeys = setOf(
        "appid",
        "en",
        "rt",
        "pver",
    )
    override val requiredKeys: Set<String>
        get() = allowedKeys
    override fun get(): ServiceEventTracker = ServiceEventTracker(this)

    class ServiceEventTracker(reporter: BaseReporter):BaseReporter.Event<ServiceEventReporter, ServiceEventTracker>(reporter){
        fun report(){
            putMetadata("v2","pver")
            super.track()
        }
    }
}
