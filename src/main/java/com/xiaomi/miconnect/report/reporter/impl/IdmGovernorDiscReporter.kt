/*
 * Reports governor discovery runs as "idmGovernorDisc" events with pver "v1". startDiscovery
 * schedules a tracker keyed by the discovery type's number, so runs of the same type share one
 * key. endDiscovery looks that key up and reports either a failure or a timed success. If no end
 * arrives in time, the scheduled action reports errcode 0, device type "UNKNOWN" and duration -1.
 */
package com.xiaomi.miconnect.report.reporter.impl

import android.os.SystemClock
import com.xiaomi.miconnect.report.MiconnectReport
import com.xiaomi.miconnect.report.reporter.BaseReporter
import com.xiaomi.miconnect.report.reporter.DeviceTags
import com.xiaomi.miconnect.report.reporter.StatTags

class IdmGovernorDiscReporter : BaseReporter(MiconnectReport.context, 5) {
    companion object {
        private val lazyInstance: Lazy<IdmGovernorDiscReporter> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                IdmGovernorDiscReporter()
            }

        @JvmStatic
        val instance: IdmGovernorDiscReporter
            get() = lazyInstance.value
    }

    override val eventName: String = "idmGovernorDisc"
    override val defaultMetadata: Map<String, Any> =
        mapOf(DeviceTags.osPlatform, StatTags.statPtime, DeviceTags.deviceName)
    override val requiredKeys: Set<String> =
        setOf("pver", "duration", "idm_errcode", "idm_dvtype", "disct")

    class IdmGovernorDiscTracker(reporter: IdmGovernorDiscReporter) :
        Event<IdmGovernorDiscReporter, IdmGovernorDiscTracker>(reporter) {
        // Uses the same mapping as the discovery-duration tracker: 128 gives "BT_CLASSIC", and any
        // other unlisted value gives "DEFAULT".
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

        fun setDeviceType(deviceType: Int) {
            putMetadata(
                when (deviceType) {
                    1 -> "PHONE"
                    2 -> "TV"
                    3 -> "NOTEBOOK"
                    4 -> "SMS"
                    5 -> "VEHICLE"
                    6 -> "RESERVED1"
                    7 -> "WATCH"
                    8 -> "TABLET"
                    14 -> "IOT"
                    15 -> "NFCTAG"
                    else -> "UNKNOWN"
                }, "idm_dvtype"
            )
        }

        fun finishV1() {
            putMetadata("v1", "pver")
            track()
        }
    }

    override fun get(): Event<IdmGovernorDiscReporter, IdmGovernorDiscTracker> {
        return IdmGovernorDiscTracker(this)
    }

    fun startDiscovery(discType: Int, timeout: Long) {
        val tracker = obtainEvent<IdmGovernorDiscTracker>()
        // Example: discType 64 is keyed as "64", and endDiscovery(64, ...) finds it.
        scheduleEvent(discType.toString(), tracker, timeout) {
            tracker.putMetadata(0, "idm_errcode")
            tracker.setDiscType(discType)
            // 0 has no device name, so it reports "UNKNOWN".
            tracker.setDeviceType(0)
            // -1 marks a timed-out run, while a failed run reports 0.
            tracker.putMetadata(-1L, "duration")
            tracker.finishV1()
            tracker.recycle()
        }
    }

    fun endDiscovery(discType: Int, errCode: Int, deviceType: Int) {
        // A key with nothing pending, or a different tracker type, is ignored.
        getEvent(discType.toString())?.let { event ->
            if (event is IdmGovernorDiscTracker) {
                // A non-zero errCode reports duration 0 and device type "UNKNOWN", whatever
                // deviceType was passed. Only errCode 0 measures the time since startTime and
                // names the found device.
                if (errCode != 0) {
                    event.apply {
                        setDiscType(discType)
                        putMetadata(0L, "duration")
                        setDeviceType(0)
                        putMetadata(errCode, "idm_errcode")
                        finishV1()
                        recycle()
                    }
                } else {
                    event.apply {
                        setDiscType(discType)
                        putMetadata(
                            SystemClock.elapsedRealtime() - startTime,
                            "duration"
                        )
                        setDeviceType(deviceType)
                        putMetadata(errCode, "idm_errcode")
                        finishV1()
                        recycle()
                    }
                }
            }
        }
    }
}
