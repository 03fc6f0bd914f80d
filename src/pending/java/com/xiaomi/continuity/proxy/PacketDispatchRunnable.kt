package com.xiaomi.continuity.proxy

import spp.queue.SppController
import spp.SppPacket

// Runs one of several posted tasks with an argument, selected by [type].
class PacketDispatchRunnable(@JvmField val target: Any, @JvmField val arg: Any, @JvmField val type: Int) : Runnable {
    override fun run() {
        // Any type other than 0 delivers arg as an SppPacket, so a mismatched arg throws
        // ClassCastException.
        when (this.type) {
            0 -> (target as BluetoothRfcommServerStubImpl).doStopWithEndPoint(arg as String)
            else -> (target as SppController).packetQueue?.deliver(arg as SppPacket)
        }
    }
}
