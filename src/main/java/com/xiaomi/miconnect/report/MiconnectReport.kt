package com.xiaomi.miconnect.report

import android.annotation.SuppressLint
import android.app.ActivityThread
import android.app.Application
import android.content.Context
import analytics.tracker.OneTrackReporter
import analytics.tracker.Tracker
import analytics.tracker.TrackerProvider
import com.xiaomi.onetrack.Configuration
import com.xiaomi.onetrack.OneTrack
import org.json.JSONArray
import org.json.JSONObject

/**
 * Process-wide state of the usage reporters: the application context, the process name, the
 * tracker that events go to, and whether the user allowed tracking (set on "com.miui.clause_agreed").
 */
@SuppressLint("StaticFieldLeak")
object MiconnectReport {

    @JvmField
    val LOCK = Any()

    /** Base64 of the data collected at start, written under its own monitor. */
    @JvmField
    var START_TIMESTAMP = ""

    @JvmField
    @Volatile
    var trackingPermissionGranted = false

    @JvmField
    val processName: String = Application.getProcessName() ?: ""

    @JvmStatic
    val appContext: Context by lazy { ActivityThread.currentApplication().applicationContext }

    @JvmStatic
    val context: Context get() = appContext

    @JvmStatic
    val miConnectContext: Context get() = appContext

    @JvmField
    val miconnectReportImpl = ReportImpl()

    @JvmField
    val reportImpl: TrackerProvider = miconnectReportImpl

    class ReportImpl : TrackerProvider {
        @JvmField
        val tracker = ReportTracker()

        override fun getTracker(): Tracker = tracker
    }

    /** Sends each tracked event through OneTrack and keeps it until collectData hands it on. */
    class ReportTracker : Tracker {
        private val events = JSONArray()

        private val oneTrackReporter by lazy {
            OneTrackReporter().apply {
                oneTrack = OneTrack.createInstance(appContext, Configuration.Builder().setAppId("YOUR_ONETRACK_APP_ID")
                    .setChannel(appContext.packageName).setMode(OneTrack.Mode.APP).build())
            }
        }

        override fun getAppId(): String = appContext.packageName

        override fun setEnabled(context: Context, enable: Boolean) {
            trackingPermissionGranted = enable
        }

        override fun track(eventName: String, eventMap: Map<String, *>) {
            if (!trackingPermissionGranted) return
            val event = JSONObject().put("event", eventName)
            eventMap.forEach { (key, value) -> event.put(key, value) }
            synchronized(events) { events.put(event) }
            oneTrackReporter.track(eventName, eventMap)
        }

        /** The events tracked so far as a JSON array, which empties the store. */
        fun collectData(): String = synchronized(events) {
            val data = events.toString()
            while (events.length() > 0) events.remove(0)
            data
        }
    }
}
