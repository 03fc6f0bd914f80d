/*
 * Reports link setup as "idmBTConnectInfo" events with pver "v1". reportConnect opens a connect
 * attempt under key+"connect" with a timeout, and finishConnect closes it. reportLink puts a link
 * tracker straight into the registry under key+"link" with no timeout, and finishLink closes it.
 * Both openers record the governor type, the connection and device type names, and rt 2. Both
 * finishers add the error code, the event code and the elapsed time, then track and recycle.
 */
package com.xiaomi.miconnect.report.reporter.impl

import android.os.SystemClock
import app.ble3.Logger2
import com.xiaomi.miconnect.report.MiconnectReport
import com.xiaomi.miconnect.report.reporter.BaseReporter
import com.xiaomi.miconnect.report.reporter.DeviceTags
import com.xiaomi.miconnect.report.reporter.StatTags

class BtConnectInfoReporter : BaseReporter(MiconnectReport.context, 5) {
    companion object {
        private val lazyInstance: Lazy<BtConnectInfoReporter> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                BtConnectInfoReporter()
            }

        @JvmStatic
        val instance: BtConnectInfoReporter
            get() = lazyInstance.value
    }

    override val eventName: String = "idmBTConnectInfo"
    override val defaultMetadata: Map<String, Any> =
        mapOf(DeviceTags.osPlatform, StatTags.statPtime, DeviceTags.deviceName)
    override val requiredKeys: Set<String> = setOf(
        "pver",
        "idm_governorType",
        "idm_cdtype",
        "rt",
        "idm_cddur",
        "idm_errcode",
        "idm_bt_event",
        "idm_rssi",
        "idm_dvtype"
    )

    class BtConnectInfoTracker(reporter: BtConnectInfoReporter) :
        Event<BtConnectInfoReporter, BtConnectInfoTracker>(reporter) {
        // Maps a single connection bit to its name, so 16 gives "BLE". A value with several bits
        // set, such as 20, matches no branch and becomes "DEFAULT".
        fun setConnectionType(connectionType: Int) {
            putMetadata(
                when (connectionType) {
                    4 -> "RFCOMM"
                    8 -> "GATT over BR/EDR"
                    16 -> "BLE"
                    32 -> "COAP"
                    64 -> "NFC"
                    256 -> "P2P"
                    512 -> "SOFTAP"
                    1024 -> "GC_SOFTAP"
                    else -> "DEFAULT"
                }, "idm_cdtype"
            )
        }

        // Only the listed codes have names; 0, 9 to 13 and negative values all map to "UNKNOWN".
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

        // pver "v1" is a required key, so it is set just before tracking.
        fun finishV1() {
            putMetadata("v1", "pver")
            track()
        }
    }

    override fun get(): Event<BtConnectInfoReporter, BtConnectInfoTracker> {
        return BtConnectInfoTracker(this)
    }

    fun reportConnect(
        key: String,
        timeout: Long,
        governorType: String,
        connectionType: Int,
        deviceType: Int,
        rssi: Int?
    ) {
        val tracker = obtainEvent<BtConnectInfoTracker>()
        tracker.putMetadata(governorType, "idm_governorType")
        tracker.setConnectionType(connectionType)
        tracker.putMetadata(2, "rt")
        tracker.setDeviceType(deviceType)
        // rssi may be null, and no default is substituted here.
        tracker.putMetadata(rssi, "idm_rssi")
        // The timeout action only logs a warning. It does not call track or recycle on the
        // tracker.
        scheduleEvent("${key}connect", tracker, timeout) {
            Logger2.warn("BtConnectInfoReporter", "Bt Tracker timeout, cancel track")
        }
    }

    fun reportLink(
        connectionType: Int,
        deviceType: Int,
        key: String,
        governorType: String
    ) {
        val tracker: BtConnectInfoTracker = obtainEvent()
        tracker.putMetadata(governorType, "idm_governorType")
        tracker.setConnectionType(connectionType)
        tracker.putMetadata(2, "rt")
        tracker.setDeviceType(deviceType)
        // Stored directly in the registry, so no timeout applies. finishLink with the same key is
        // the only path in this class that reports it.
        registry.put("${key}link", tracker)
    }

    fun finishConnect(btEvent: Int, errCode: Int, key: String) {
        getEvent("${key}connect")?.let { event ->
            if (event is BtConnectInfoTracker) {
                event.apply {
                    // idm_bt_retry is set only for connect attempts, and it is always 0 here.
                    putMetadata(0, "idm_bt_retry")
                    putMetadata(errCode, "idm_errcode")
                    putMetadata(btEvent, "idm_bt_event")
                    val duration = SystemClock.elapsedRealtime() - startTime
                    putMetadata(duration, "idm_cddur")
                    finishV1()
                    recycle()
                }

            }
        }
    }

    fun finishLink(btEvent: Int, errCode: Int, key: String) {
        getEvent("${key}link")?.let { event ->
            if (event is BtConnectInfoTracker) {
                event.apply {
                    putMetadata(errCode, "idm_errcode")
                    putMetadata(btEvent, "idm_bt_event")
                    val duration = SystemClock.elapsedRealtime() - startTime
                    putMetadata(duration, "idm_cddur")
                    finishV1()
                    recycle()
                }

            }
        }
    }

}
