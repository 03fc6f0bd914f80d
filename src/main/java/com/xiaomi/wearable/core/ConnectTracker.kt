/*
 * Reports connection analytics through top-level shared state. trackConnectStart stamps the start
 * time and clears the per-step map, and trackConnectTime records steps in whole seconds.
 * trackConnectResult then sends one connect_process event with the total seconds and the step map
 * as JSON, and zeroes the start so a result without a new start is dropped. startTrackConnectAlive
 * and endTrackConnectAlive stamp per-device start times and report how long a connection stayed up
 * in minutes. None of the shared maps or variables are locked.
 */
package com.xiaomi.wearable.core

import android.text.TextUtils
import android.util.ArrayMap

const val DEVICE_MODEL = "device_model"
const val IS_AUTO = "is_auto"
const val ERROR_CODE = "error_code"
const val ERROR_MSG = "error_info"
const val DURATION = "duration"

const val DEVICE_MAC = "mac"
const val DEVICE_NAME = "device_name"
const val RESULT = "result"
const val FIRMWARE_VERSION = "firmware_version"

const val VERSION = "version"

val connectTime: HashMap<String, Long> = HashMap()

var connectCostStart: Long = 0

fun trackConnectStart() {
    connectCostStart = System.currentTimeMillis()
    connectTime.clear()
}

fun trackConnectTime(step: String, duration: Long) {
    // Integer division truncates, so 1999 ms becomes 1; a repeated step overwrites its earlier
    // value.
    connectTime[step] = duration / 1000
}

fun trackConnectResult(
    result: Boolean,
    model: String,
    firmwareVersion: String,
    errorCode: Int,
    errorMsg: String,
    count: Int,
    authType: Int,
    auto: Boolean,
    deviceType: Int,
    aclConnected: Boolean,
    from: Int,
) {
    if (connectCostStart == 0L) {
        logger.i(TAG, "trackConnectError: no record connect start $model")
        return
    }
    val duration = (System.currentTimeMillis() - connectCostStart) / 1000
    // Drops the event if the wall clock moved backwards between start and result.
    if (duration < 0) return
    val params = hashMapOf(
        "tip" to "56.8.2.1.15235",
        RESULT to result,
        DEVICE_MODEL to model,
        ERROR_CODE to errorCode,
        ERROR_MSG to errorMsg,
        "name" to "connect_process",
        "who" to "",
        "duration_sec" to duration,
        "device_version" to firmwareVersion,
        "is_auto" to auto,
        "count" to count,
        "type_str" to authType.toString(),
        "device_type" to deviceType.toString(),
        "duration_dict" to gson.toJson(connectTime),
        "acl_connected" to aclConnected,
        "from" to from
    )
    try {
        reporter.report("connect_v3", params)
    } catch (e: Exception) {
        e.printStackTrace()
        logger.i(TAG, "trackConnectError: e: $e")
    }
    connectCostStart = 0
}

private const val TAG = "ConnectTracker"

val deviceConnectMap: MutableMap<String, Long> = ArrayMap()

fun startTrackConnectAlive(did: String?) {
    if (TextUtils.isEmpty(did)) return
    try {
        deviceConnectMap[did!!] = System.currentTimeMillis()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun endTrackConnectAlive(
    did: String?,
    model: String,
    errorCode: Int,
    errorMsg: String,
    firmwareVersion: String,
    reason: Int,
) {
    try {
        var duration = 0L
        // Reason 4 reports a zero duration without needing a did or a recorded start.
        if (reason == 4) {
            duration = 0L
        } else {
            if (TextUtils.isEmpty(did)) return

            val start = deviceConnectMap[did] ?: return
            if (start == 0L) return
            // Converts milliseconds to whole minutes, so 150000 ms gives 2.
            duration = (System.currentTimeMillis() - start) / 1000 / 60
        }

        reporter.report(
            "connect_v3", hashMapOf(
                "tip" to "56.8.2.1.15236",
                DEVICE_MODEL to model,
                "name" to "connect_duration",
                "who" to "",
                "duration_sec" to duration,
                "duration" to getRangedDurationTime(duration.toInt()).toString(),
                "device_version" to firmwareVersion,
                "error_code" to errorCode,
                "error_info" to errorMsg,
                "reason" to reason
            )
        )
        // Zero marks the start as used, so a second end call for the same did returns early at the
        // start == 0 check.
        did?.let {
            deviceConnectMap[it] = 0L
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

private fun getRangedDurationTime(realSecond: Int): Int {
    // Buckets the value: 3 stays 3, 7 becomes 10, 45 becomes 40, and 250 becomes 200. Negative
    // inputs fall into the first branch unchanged.
    return if (realSecond <= 5) realSecond
    else if (6 <= realSecond && realSecond < 20) 10
    else if (20 <= realSecond && realSecond < 40) 20
    else if (40 <= realSecond && realSecond < 80) 40
    else if (80 <= realSecond && realSecond < 100) 80
    else 100 * (realSecond / 100)
}
