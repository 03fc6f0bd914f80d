package com.xiaomi.continuity.proxy

import android.text.TextUtils
import channel.LevelAppBypassWorkflow
import channel.WifiSoftApChannel
import com.xiaomi.mi_connect_service.EndPoint
import app.ble3.DeviceConstants
import app.ble3.Logger2
import connection.ClientConnection
import org.bouncycastle.jcajce.provider.asymmetric.c_2

// Runs one of several posted tasks, selected by [type].
class ProxyWorkflowRunnable(@JvmField val target: Any, @JvmField val type: Int) : Runnable {
    override fun run() {
        when (this.type) {
            0 -> ProxyBleAdvertisingService.applyStart(target as ProxyBleAdvertisingService)
            1 -> (target as ClientConnection).connect()
            else -> {
                val workflow = this.target as LevelAppBypassWorkflow
                // The creating flag is cleared before any channel checks, so it is reset even when
                // nothing below reports a connection.
                workflow.isCreating.set(false)
                Logger2.debug("LevelAppBypassWorkflow", "doCreateAdvancedSEH")
                val point: EndPoint? = workflow.endPointManager.getCurrentEndPoint()
                // Without a current endpoint, no connection is reported here, but the state check
                // below still runs.
                if (workflow.channel is WifiSoftApChannel && point != null) {
                    val channel = workflow.channel as WifiSoftApChannel
                    val mac = point.macAddress
                    // For device type 5, the channel is reported connected only once the peer MAC
                    // is found in macClientMap; other device types report it at once.
                    if (5 == DeviceConstants.deviceType) {
                        channel.peerMac = mac
                        if (channel.macClientMap.containsKey(mac)) {
                            // A key mapped to null still reports connected, but peerAddress keeps
                            // its old value.
                            val clientInfo = channel.macClientMap[mac]
                            if (clientInfo != null) {
                                channel.peerAddress = clientInfo.address
                            }
                            Logger2.info(
                                "LevelAppBypassWorkflow:WifiSoftApChannel",
                                "channel CONNECTED Flag = " + channel.connectedFlag
                            )
                            (channel.listener as LevelAppBypassWorkflow).onChannelConnected(channel)
                        } else {
                            Logger2.warn(
                                "LevelAppBypassWorkflow:WifiSoftApChannel",
                                c_2.a("error mac store mac = ", mac)
                            )
                        }
                    } else {
                        Logger2.info("LevelAppBypassWorkflow:WifiSoftApChannel", "channel CONNECTED")
                        (channel.listener as LevelAppBypassWorkflow).onChannelConnected(channel)
                    }
                }
                // The state moves to (2, 1) only in connect mode 1, on a channel of type 5 whose
                // own state is already 2.
                if (workflow.channel != null && workflow.connectMode == 1 &&
                    workflow.channel.getChannelType() == 5 && workflow.channel.state.get() == 2
                ) {
                    val ipAddress = workflow.channel.getIpAddress()
                    if (point != null && TextUtils.isEmpty(ipAddress)) {
                        point.ipAddress = ipAddress
                    }
                    workflow.updateState(2, 1)
                }
            }
        }
    }
}
