/*
 * Dispatches a posted task on its type code: 0 starts BLE proxy advertising, 1 connects a client,
 * and any other code runs a step of LevelAppBypassWorkflow. That step clears the advanced-starting
 * flag. Then, when the advanced channel is a Wi-Fi soft AP channel and a local endpoint exists, it
 * reports the channel connected. Finally it sets the advanced state if the channel is connected
 * with priority 5 in mode 1.
 */
package com.xiaomi.continuity.proxy

import android.text.TextUtils
import app.channel.LevelAppBypassWorkflow
import app.channel.WifiSoftApChannelWorkflow
import com.xiaomi.mi_connect_service.EndPoint
import app.ble3.DeviceConstants
import app.ble3.Logger2
import connection.ClientConnection

// Runs one of several posted tasks, selected by [type].
class ProxyWorkflowRunnable(@JvmField val target: Any, @JvmField val type: Int) : Runnable {
    override fun run() {
        when (this.type) {
            0 -> (target as ProxyBleAdvertisingService).applyStart()
            1 -> (target as ClientConnection).connect()
            else -> {
                val workflow = this.target as LevelAppBypassWorkflow
                // The flag is cleared before any check, so it is reset even when neither block
                // below applies.
                workflow.advancedStarting.set(false)
                Logger2.debug("LevelAppBypassWorkflow", "doCreateAdvancedSEH")
                val point: EndPoint? = workflow.context.getLocalEndPoint()
                if (workflow.advancedChannel is WifiSoftApChannelWorkflow && point != null) {
                    val channel = workflow.advancedChannel as WifiSoftApChannelWorkflow
                    val mac = point.wifiMac
                    // On device type 5 the session id becomes the local Wi-Fi MAC, and the
                    // connection is reported only if clientInfoMap holds that MAC; otherwise just
                    // a warning is logged. Other device types report the connection without any
                    // lookup.
                    if (5 == DeviceConstants.deviceType) {
                        channel.sessionId = mac
                        if (channel.clientInfoMap.containsKey(mac)) {
                            val clientInfo = channel.clientInfoMap[mac]
                            // If the key maps to null, remoteIp keeps its old value, but the
                            // connection is still reported.
                            if (clientInfo != null) {
                                channel.remoteIp = clientInfo.ip
                            }
                            Logger2.info(
                                "LevelAppBypassWorkflow:WifiSoftApChannel",
                                "channel CONNECTED Flag = " + channel.createTime
                            )
                            (channel.connectState2 as LevelAppBypassWorkflow).onSoftApConnected(channel)
                        } else {
                            Logger2.warn(
                                "LevelAppBypassWorkflow:WifiSoftApChannel",
                                "error mac store mac = " + mac
                            )
                        }
                    } else {
                        Logger2.info("LevelAppBypassWorkflow:WifiSoftApChannel", "channel CONNECTED")
                        (channel.connectState2 as LevelAppBypassWorkflow).onSoftApConnected(channel)
                    }
                }
                val advanced = workflow.advancedChannel
                // The state changes only when all three checks hold: mode 1, channel priority 5
                // and connect state 2.
                if (advanced != null && workflow.context.getMode() == 1 &&
                    advanced.getPriority() == 5 && advanced.connectState.get() == 2
                ) {
                    val connInfo = advanced.getDescription()
                    // The alias takes the channel description only when both the endpoint and the
                    // description exist; the state is set to (2, 1) either way.
                    if (point != null && !TextUtils.isEmpty(connInfo)) {
                        point.alias = connInfo
                    }
                    workflow.setAdvancedState(2, 1)
                }
            }
        }
    }
}
