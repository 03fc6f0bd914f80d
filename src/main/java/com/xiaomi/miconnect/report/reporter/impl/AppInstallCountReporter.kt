/*
 * Reports an "appInstallCount" event with device tags and a count tag, and its trackers add pver
 * "v2" on every track call. Unlike the singleton reporters, it takes its context as a parameter
 * and has no required keys.
 */
package com.xiaomi.miconnect.report.reporter.impl

import android.content.Context
import com.xiaomi.miconnect.report.reporter.BaseReporter
import com.xiaomi.miconnect.report.reporter.DeviceTags
import com.xiaomi.miconnect.report.reporter.StatTags

class AppInstallCountReporter(context: Context) : BaseReporter(context, 5) {
    override val eventName: String = "appInstallCount"
    override val defaultMetadata: Map<String, Any> =
        mapOf(
            DeviceTags.osPlatform,
            DeviceTags.deviceName,
            DeviceTags.mdtInfo,
            StatTags.statCount
        )


    override fun get(): Event<AppInstallCountReporter, AppInstallCountTracker> {
        return AppInstallCountTracker(this)
    }

    override val requiredKeys: Set<String> = setOf()

    class AppInstallCountTracker(reporter: AppInstallCountReporter) :
        Event<AppInstallCountReporter, AppInstallCountTracker>(reporter) {
        // pver is set before super.track(), so it is already in the metadata when the base
        // tracking runs.
        override fun track(): Event<AppInstallCountReporter, AppInstallCountTracker> {
            putMetadata("v2", "pver")
            super.track()
            return this
        }
    }


}
