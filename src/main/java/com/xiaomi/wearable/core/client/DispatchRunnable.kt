package com.xiaomi.wearable.core.client

import app.callback3.StateInfo
import app.channel.ConnectWorkflow
import spp.SppPacket
import spp.VersionReader

/**
 * type picks the casts. 0 expects DeviceStateAdapter and a String, 1 expects VersionReader and
 * SppPacket, and any other value expects ConnectWorkflow and StateInfo. A mismatch throws
 * ClassCastException in run.
 */
class DispatchRunnable(
    val owner: Any,
    val argument: Any,
    val type: Int
) : Runnable {
    override fun run() {
        when (type) {
            0 -> DeviceStateAdapter.handleDeviceEvent(owner as DeviceStateAdapter, argument as String)
            1 -> (owner as VersionReader).client.write(
                (argument as SppPacket).toBytes(),
                null
            )

            else -> {
                val stateInfo = argument as StateInfo
                // LOCAL_REJECT: level 1 rejects the basic link, any other the advanced one.
                if ((stateInfo.getExtra(2, "connLevel") as Int) == 1) {
                    (owner as ConnectWorkflow).currentState.onFinish()
                } else {
                    (owner as ConnectWorkflow).currentState.onDisconnected()
                }
            }
        }
    }
}
