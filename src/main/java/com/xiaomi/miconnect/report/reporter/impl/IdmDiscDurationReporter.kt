/*
 * Defines the "idmDiscDuration" reporter and its tracker. The tracker names the discovery type,
 * stamps pver "v1", logs the collected metadata and tracks it. Nothing here opens or schedules
 * trackers; IdmDiscTimeoutAction is one caller that finishes them.
 */
package com.xiaomi.miconnect.report.reporter.impl

import app.ble3.Logger2
import com.xiaomi.miconnect.report.MiconnectReport
import com.xiaomi.miconnect.report.reporter.BaseReporter
import com.xiaomi.miconnect.report.reporter.DeviceTags
import com.xiaomi.miconnect.report.reporter.StatTags

class IdmDiscDurationReporter : BaseReporter(MiconnectReport.context, 5) {
    companion object {
        @JvmField
        val lazyInstance: Lazy<IdmDiscDurationReporter> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                IdmDiscDurationReporter()
            }
    }

    override val eventName: String = "idmDiscDuration"
    override val defaultMetadata: Map<String, Any> =
        mapOf(DeviceTags.osPlatform, StatTags.statPtime, DeviceTags.deviceName)
    override val requiredKeys: Set<String> = setOf("appid", "disct", "duration", "pver")

    class IdmDiscDurationTracker(reporter: IdmDiscDurationReporter) :
        Event<IdmDiscDurationReporter, IdmDiscDurationTracker>(reporter) {
        // 30 000 ms, that is 30 seconds.
        val timeoutMillis: Long = 30000
        // Maps one discovery bit to a name, so 64 gives "BLE". Any other value, including -1,
        // gives "DEFAULT".
        fun setDiscType(discType: Int) {
            putMetadata(
                when (discType) {
                    1 -> "BT"
                    2 -> "MDNS"
                    4 -> "NFC"
                    64 -> "BLE"
                    128 -> "BT_CLASSIC"
                    else -> "DEFAULT"
                }, "disct"
            )
        }

        fun finishV1() {
            putMetadata("v1", "pver")
            // Logs before track(), so the line shows the metadata with pver already set.
            Logger2.info(eventName, "discovery:$metadata")
            track()
        }
    }


    override fun get(): BaseReporter.Event<IdmDiscDurationReporter, IdmDiscDurationTracker> {
        return IdmDiscDurationTracker(this)
    }
}
