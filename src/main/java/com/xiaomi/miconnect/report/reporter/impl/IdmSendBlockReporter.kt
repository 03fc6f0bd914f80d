/*
 * Measures how long a send takes, as an "idmSendBlock" event. startSend registers a fresh tracker
 * under the clientId, serviceId and sendStid joined with no separator. finishSend rebuilds that
 * key, records the status code and the elapsed time since startTime, reports with pver "v1" and
 * recycles the tracker. Both calls must pass the same three values, otherwise the cast in
 * finishSend yields null and the finish is skipped.
 */
package com.xiaomi.miconnect.report.reporter.impl

import android.os.SystemClock
import com.xiaomi.miconnect.report.MiconnectReport
import com.xiaomi.miconnect.report.reporter.BaseReporter
import com.xiaomi.miconnect.report.reporter.DeviceTags
import com.xiaomi.miconnect.report.reporter.StatTags
import kotlin.LazyThreadSafetyMode

class IdmSendBlockReporter: BaseReporter(
    MiconnectReport.context,
    5
) {
    companion object{
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { IdmSendBlockReporter() }
    }
    override val eventName = "idmSendBlock"
    private val commonParams = mapOf(
        DeviceTags.osPlatform,
        StatTags.statPtime,
        DeviceTags.deviceName,
    )
    override val defaultMetadata: Map<String, Any?>
        get() = commonParams
    private val allowedKeys = setOf(
        "call_duration",
        "idm_res_code",
        "pver",
    )
    override val requiredKeys: Set<String>
        get() = allowedKeys

    override fun get() = IdmSendBlockTracker(this)

    class IdmSendBlockTracker(reporter: BaseReporter) : Event<IdmSendBlockReporter, IdmSendBlockTracker>(reporter) {
        fun report(){
            putMetadata("v1","pver")
            super.track()
        }

    }
    fun startSend(sendStid: Int, clientId: String, serviceId: String) {
        // Unlike the scheduled trackers in the connect reporter, this tracker is stored with a
        // plain put and no timeout. For example, clientId "a", serviceId "s" and sendStid 9 give
        // the key "as9".
        registry.put(
            "$clientId$serviceId$sendStid",
            obtainEvent()
        )
    }
    fun finishSend(sendStid: Int, sendStatus: Int, clientId: String, serviceId: String) {
        (getEvent("$clientId$serviceId$sendStid") as? IdmSendBlockTracker)?.apply {
            putMetadata(sendStatus, "idm_res_code")
            putMetadata( SystemClock.elapsedRealtime() - startTime , "call_duration")
            report()
            recycle()
        }
    }

}
