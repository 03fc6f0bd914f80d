/*
 * Reports Wi-Fi connection results as "idmWifiConnectInfo" events in two steps. storeRole obtains
 * a tracker, tags it with a role and a device-type name, registers it under a key taken from the
 * next value of the shared sequence counter, and returns that key. finishWifiConnect takes the key
 * back, adds timing, the event name, error code, retry count and frequency, tracks the event with
 * pver "v1" and recycles the tracker. Callers must keep the returned key between the two calls,
 * because nothing else identifies the tracker.
 */
package com.xiaomi.miconnect.report.reporter.impl

import android.os.SystemClock
import com.xiaomi.miconnect.report.MiconnectReport
import com.xiaomi.miconnect.report.reporter.BaseReporter
import com.xiaomi.miconnect.report.reporter.DeviceTags
import com.xiaomi.miconnect.report.reporter.StatTags
import kotlin.LazyThreadSafetyMode
import app.ble3.Logger2

class WifiConnectInfoReporter : BaseReporter(
    MiconnectReport.context,
    5
) {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WifiConnectInfoReporter() }
    }

    override val eventName = "idmWifiConnectInfo"
    private val commonParams = mapOf(
        DeviceTags.osPlatform,
        StatTags.statPtime,
        DeviceTags.deviceName,
    )
    override val defaultMetadata: Map<String, Any?>
        get() = commonParams
    private val allowedKeys = setOf(
        "pver",
        "wifiFreq",
        "idm_wifi_event",
        "idm_wifi_role",
        "idm_errcode",
        "idm_dvtype",
    )
    override val requiredKeys: Set<String>
        get() = allowedKeys

    override fun get(): WifiConnectInfoTracker = WifiConnectInfoTracker(this)

    class WifiConnectInfoTracker(
        reporter: BaseReporter
    ) : Event<WifiConnectInfoReporter, WifiConnectInfoTracker>(reporter) {
        fun report() {
            putMetadata("v1", "pver")
            super.track()
        }

        fun setDeviceType(type: Int) {
            // Codes 1 to 8, 14 and 15 get names, while gaps such as 9 to 13 and any other value
            // become UNKNOWN.
            val s = when (type) {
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
            }
            putMetadata(s, "idm_dvtype")
        }
    }

    // Stores a new tracker under a generated key; with a positive timeout it expires after that time.
    fun storeRole(
        role: String,
        deviceType: Int,
        timeout: Long
    ): String {
        val tracker = obtainEvent() as WifiConnectInfoTracker
        tracker.putMetadata(role, "idm_wifi_role")
        tracker.setDeviceType(deviceType)
        // The counter is read once so both branches use the same one. Each call advances it by
        // one, so a counter at 41 yields the key "42".
        val atomicLong = sequence
        val logTag = tag
        // A timeout of 0 or any negative value goes through registry.put instead of
        // scheduleWithTimeout.
        return if (timeout > 0) {
            "${atomicLong.incrementAndGet()}".also {
                registry.scheduleWithTimeout(it, tracker, timeout) {
                    Logger2.warn("WifiConnectInfoReporter", "no result in $timeout")
                }
                Logger2.info(logTag, "store key is $it, atomicLong = $atomicLong")
            }
        } else {
            "${atomicLong.incrementAndGet()}".also {
                registry.put(it, tracker)
                Logger2.info(logTag, "store key is $it, atomicLong = $atomicLong")
            }
        }
    }

    /**
     * The key must be the string returned by storeRole. An unknown key, or one holding another
     * tracker type, makes the cast null and skips the report.
     */
    fun finishWifiConnect(wifiFreq: Int, errCode: Int, key: String, connEventName: String) {
        (getEvent(key) as? WifiConnectInfoTracker)?.apply {
            putMetadata(SystemClock.elapsedRealtime() - startTime, "idm_cddur")
            putMetadata(connEventName, "idm_wifi_event")
            putMetadata(errCode, "idm_errcode")
            // The retry count is always recorded as 0 here.
            putMetadata(0, "idm_wifi_retry")
            putMetadata(wifiFreq, "wifiFreq")
            report()
            recycle()
        }
    }
}
