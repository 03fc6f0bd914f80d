/*
 * Sends a one-shot "userDaily" event for each appid, using a reporter built from a given Context
 * rather than a shared singleton. The constructor reads the stored config version once, so every
 * report from one instance carries the version that was present when the instance was created.
 * report obtains a tracker, tags it with the appid, tracks it with pver "v2" and recycles it
 * immediately.
 */
package com.xiaomi.miconnect.report.reporter.impl

import android.content.Context
import android.preference.PreferenceManager
import com.xiaomi.miconnect.report.reporter.BaseReporter
import com.xiaomi.miconnect.report.reporter.DeviceTags
import com.xiaomi.miconnect.report.reporter.StatTags

class UserDailyReporter(
    context: Context
) : BaseReporter(
    context,
    5
) {
    override val eventName: String = "userDaily"
    private val commonParams: Map<String, Any>
    override val defaultMetadata: Map<String, Any>
        get() = commonParams
    private val allowedKeys: Set<String>
    override val requiredKeys: Set<String>
        get() = allowedKeys

    init {
        val pref = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        // The value -1 is reported as app_config_version when this preference has never been
        // written.
        val version = pref.getLong("idm_config_data_version", -1L)
        commonParams = mapOf(
            DeviceTags.osPlatform,
            DeviceTags.deviceName,
            StatTags.statCount,
            "app_config_version" to version
        )
        allowedKeys = setOf("appid")
    }

    override fun get(): UserDailyTracker = UserDailyTracker(this)

    /**
     * The tracker is not registered under any key, so the whole obtain, tag, track and recycle
     * cycle happens within this one call.
     */
    fun report(appid: Int) {
        obtainEvent().apply {
            val tracker = this as UserDailyTracker
            putMetadata(appid, "appid")
            tracker.report()
            tracker.recycle()
        }
    }

    class UserDailyTracker(reporter: BaseReporter) :
        Event<UserDailyReporter, UserDailyTracker>(reporter) {
        fun report() {
            putMetadata("v2", "pver")
            super.track()
        }
    }
}
