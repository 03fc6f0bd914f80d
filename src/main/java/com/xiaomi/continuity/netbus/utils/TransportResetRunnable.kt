/*
 * Dispatches a posted task on its type code: 0 reapplies log settings for an observer, 1 stops BLE
 * advertising, and any other code resets a TransportL1. The reset returns the transmit context to
 * idle with zeroed sequence, ack and retry counters. It then fails each queued send item through
 * its callback and removes its pending timeout from the sender handler before emptying the queue.
 */
package com.xiaomi.continuity.netbus.utils

import com.xiaomi.mi_connect_service.bt.BleGovernor
import com.xiaomi.wearable.core.logger
import com.xiaomi.wearable.transport.layerl1.TransportL1

// Runs one of several posted tasks, selected by [type].
class TransportResetRunnable(@JvmField val target: Any, @JvmField val type: Int) : Runnable {
    override fun run() {
        when (this.type) {
            0 -> Log.applyLogSetting(target as Log.ILogSettingObserver)
            1 -> (target as BleGovernor).bleAdvertising.stopMiConnectAdvertising()
            else -> {
                val transport = target as TransportL1
                val txContext = transport.txContext
                logger.i("TaskQueueV2", "reset transport")
                // The counters restart from zero, so items sent after the reset are numbered
                // afresh.
                txContext.state = TransportL1.TXState.TX_STATE_IDLE
                txContext.sendSeq = 0
                txContext.ackSeq = 0
                txContext.retryCount = 0
                txContext.ackPending = false

                // Fail every pending item and cancel its timeout before dropping the queue.
                val iterator = transport.sendQueue.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    val callback = item.callback
                    if (callback != null) {
                        // Result code -1 with a null Throwable reports the item as failed; items
                        // without a callback are dropped without notice.
                        callback.onResult(item.sequence, -1, null as Throwable?)
                    }

                    val timeoutRunnable = item.timeoutRunnable
                    if (timeoutRunnable != null) {
                        // Removing the timeout keeps it from running later for an item that is no
                        // longer queued.
                        transport.senderHandler.removeCallbacks(timeoutRunnable)
                    }
                }
                transport.sendQueue.clear()
            }
        }
    }
}
