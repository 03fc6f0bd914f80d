package com.xiaomi.continuity.miwear.core

import com.xiaomi.mi_connect_service.bt.BtClassicGovernor
import com.xiaomi.wearable.transport.layerl1.TransportL1

// Runs one of several posted tasks, selected by [type].
class MiwearTaskRunnable(@JvmField val target: Any, @JvmField val type: Int) : Runnable {
    override fun run() {
        // Every type other than 0 and 1 is treated as a TransportL1, so a wrong type fails with a
        // cast exception.
        when (this.type) {
            0 -> CallDelayMonitor.runCheckTask(target as CallDelayMonitor?)
            1 -> {
                // Stops the classic governor's advertising, in the governor's mode when the task runs.
                val governor = target as BtClassicGovernor
                governor.btAdvertising.stopMiConnectAdvertising(governor.mode)
            }
            else -> (target as TransportL1?)!!.sendNext()
        }
    }
}
