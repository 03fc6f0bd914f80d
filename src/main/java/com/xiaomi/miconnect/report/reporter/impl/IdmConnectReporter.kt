/*
 * Reports the outcome of a connection attempt as an "idmBusiConnect" event in two steps.
 * startConnect obtains a tracker, tags it with the appid and a level name, and schedules it under
 * an "appid@@clientId" key with the tracker's 60-second timeout. finishConnect looks up the same
 * key, adds the channel name, error code and elapsed time, then tracks and recycles the tracker.
 * Both calls must pass the same appid and clientId, or the finish finds nothing and is skipped.
 */
package com.xiaomi.miconnect.report.reporter.impl

import android.os.SystemClock
import com.xiaomi.miconnect.report.MiconnectReport
import com.xiaomi.miconnect.report.reporter.BaseReporter
import com.xiaomi.miconnect.report.reporter.DeviceTags
import com.xiaomi.miconnect.report.reporter.StatTags
import kotlin.LazyThreadSafetyMode
import app.ble3.Logger2

class IdmConnectReporter : BaseReporter(
    MiconnectReport.context,
    5
) {
    companion object {
        /**
         * A single shared reporter, created on first access under synchronized lazy initialization
         * so that concurrent first callers get the same instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { IdmConnectReporter() }
    }

    override val eventName = "idmBusiConnect"
    private val commonParams = mapOf(
        DeviceTags.osPlatform,
        DeviceTags.deviceName,
        StatTags.statLinkRate,
    )
    override val defaultMetadata: Map<String, Any?>
        get() = commonParams
    private val allowedKeys = setOf(
        "appid",
        "idm_errcode",
        "idm_cddur",
        "idm_cdtype",
        "conn_level",
        "pver",
    )
    override val requiredKeys: Set<String>
        get() = allowedKeys

    override fun get() = IdmConnectTracker(this)

    class IdmConnectTracker(reporter: IdmConnectReporter) : Event<IdmConnectReporter, IdmConnectTracker>(reporter) {
        // startConnect passes this to scheduleEvent and also quotes it in the timeout log message.
        val timeoutMs = 60_000L
        fun report() {
            // pver is stamped just before tracking, so every report from this tracker carries
            // "v1".
            putMetadata("v1", "pver")
            Logger2.debug(eventName, "connect:$metadata")
            super.track()
        }

    }

    fun startConnect(appid: Int, clientId: Int, connLevel: Int) {
        val tracker = obtainEvent() as IdmConnectTracker
        tracker.putMetadata(appid, "appid")
        // Levels 0 to 2 map to names, and any other value, such as 3 or -1, is reported as
        // UNKNOWN.
        val type = when (connLevel) {
            0 -> "AUTO"
            1 -> "BASIC"
            2 -> "ADVANCED"
            else -> "UNKNOWN"
        }
        tracker.putMetadata(type, "conn_level")
        // The key joins both ids with "@@". For example, appid 7 and clientId 3 give "7@@3", and
        // finishConnect rebuilds the key the same way.
        scheduleEvent(
            "$appid@@$clientId",
            tracker,
            tracker.timeoutMs
        ) {
            Logger2.info("IDMConnectReporter", "no result in ${tracker.timeoutMs}ms")
        }
    }

    fun finishConnect(appid: Int, clientId: Int, type: Int, errCode: Int) {
        (getEvent("$appid@@$clientId") as? IdmConnectTracker)?.apply {
            // connection channel flag -> report name
            val t = when (type) {
                // Only exact values match, so a combined value such as 20 (4 plus 16) falls
                // through to DEFAULT.
                4 -> "RFCOMM"
                8 -> "GATT over BR/EDR"
                16 -> "BLE"
                32 -> "COAP"
                64 -> "NFC"
                256 -> "P2P"
                512 -> "SOFTAP"
                1024 -> "GC_SOFTAP"
                else -> "DEFAULT"
            }
            putMetadata(t, "idm_cdtype")
            putMetadata(errCode, "idm_errcode")
            // The duration is the number of milliseconds of elapsed realtime since the tracker's
            // startTime, so wall-clock changes do not affect it.
            putMetadata(SystemClock.elapsedRealtime() - startTime, "idm_cddur")
            report()
            recycle()
        }
    }
}
