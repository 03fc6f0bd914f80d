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
                // Only connLevel 1 is treated specially. Every other value takes the other branch.
                if ((stateInfo.getExtra(2, "connLevel") as Int) == 1) {
                    (owner as ConnectWorkflow).currentState.retry()
                } else {
                    (owner as ConnectWorkflow).currentState.stopAll()
                }
            }
        }
    }
}
