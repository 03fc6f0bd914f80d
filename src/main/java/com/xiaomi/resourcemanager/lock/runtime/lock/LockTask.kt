/*
 * Runs one of two actions chosen by kind: 0 passes target and extra to
 * LockContentProvider.handleP2PStatusCallback, and any other value rejects a request as busy.
 */
package com.xiaomi.resourcemanager.lock.runtime.lock

import spp.queue.SendCallback
import spp.queue.SppController

class LockTask(
    val target: Any?,
    val extra: Any?,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                LockContentProvider.handleP2PStatusCallback(
                    target as LockContentProvider?, extra as P2PStatusCallback?
                )
            }
            else -> {
                // A non-null cast, so extra must be a non-null SppController or this throws before
                // the callback runs.
                target as SendCallback?
                extra as SppController

                // reject the request while the controller is busy
                target?.onCallback(0, -3, "busy,currentState:${extra.state}")
            }
        }
    }
}
