/*
 * Records how long a call identified by a clientId, apiName and ctrlType took, as an
 * "idmRmiDuration" event stamped with pver "v2". finishRmi finds the tracker under the
 * concatenation of those three strings, stores the elapsed time since its startTime, tracks it and
 * recycles it. If nothing is registered under that key, or the entry is of another type, the safe
 * cast yields null and nothing happens.
 */
package com.xiaomi.miconnect.report.reporter.impl

import android.os.SystemClock
import com.xiaomi.miconnect.report.MiconnectReport
import com.xiaomi.miconnect.report.reporter.BaseReporter
import com.xiaomi.miconnect.report.reporter.DeviceTags
import com.xiaomi.miconnect.report.reporter.StatTags
import kotlin.LazyThreadSafetyMode

class IdmRmiDurationReporter : BaseReporter(
    MiconnectReport.context,
    5
) {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { IdmRmiDurationReporter() }
    }

    override val eventName = "idmRmiDuration"
    private val commonParams = mapOf(
        DeviceTags.osPlatform,
        StatTags.statPtime,
        DeviceTags.deviceName,
    )
    override val defaultMetadata: Map<String, Any?>
        get() = commonParams
    private val allowedKeys = setOf(
        "appid",
        "idm_rmi_duration",
        "rmi_controller_type",
        "pver",
    )
    override val requiredKeys: Set<String>
        get() = allowedKeys

    override fun get() = IdmRmiDurationTracker(this)

    class IdmRmiDurationTracker(reporter: BaseReporter) :
        Event<IdmRmiDurationReporter, IdmRmiDurationTracker>(reporter) {
        fun report() {
            putMetadata("v2", "pver")
            super.track()
        }

    }

    val timeoutMs = 10_000L

    /**
     * The key is the three strings joined with no separator, so "c1", "get" and "A" give "c1getA".
     * Whatever registered the tracker must build exactly the same string.
     */
    fun finishRmi(clientId: String, apiName: String, ctrlType: String) {
        (getEvent("$clientId$apiName$ctrlType") as? IdmRmiDurationTracker)?.apply {
            putMetadata(SystemClock.elapsedRealtime() - startTime, "idm_rmi_duration")
            report()
            recycle()
        }
    }
}
