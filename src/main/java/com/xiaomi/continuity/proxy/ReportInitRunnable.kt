/*
 * Dispatches a posted task on its type code: 0 applies a BLE local name change, and any other code
 * prepares report data. That path deletes the "reportdata2.db" database if its file exists and
 * collects the tracker data. It stores the data in START_TIMESTAMP as Base64 of its UTF-8 bytes,
 * then wakes every thread waiting on LOCK.
 */
package com.xiaomi.continuity.proxy

import android.util.Base64
import com.xiaomi.miconnect.report.MiconnectReport
import app.ble3.Logger2
import java.io.File

// Runs one of several posted tasks, selected by [type].
class ReportInitRunnable(@JvmField val target: Any, @JvmField val type: Int) : Runnable {
    override fun run() {
        when (this.type) {
            0 -> (target as ProxyBleAdvertisingService).applyLocalNameChange()
            else -> {
                try {
                    if (File(MiconnectReport.appContext.getDatabasePath("reportdata2.db").path).exists()) {
                        MiconnectReport.appContext.deleteDatabase("reportdata2.db")
                    }
                } catch (e: Exception) {
                    // A failed deletion is only logged, and collection still goes ahead.
                    Logger2.error("MyApplication", e.message, e)
                }
                val reportData: String = MiconnectReport.miconnectReportImpl.tracker.collectData()
                synchronized(MiconnectReport.START_TIMESTAMP) {
                    val bytes = reportData.toByteArray(Charsets.UTF_8)
                    // Base64.DEFAULT output contains line breaks, so the stored string may span
                    // several lines.
                    MiconnectReport.START_TIMESTAMP = Base64.encodeToString(bytes, Base64.DEFAULT)
                }
                // Wake up whoever is waiting for the report data.
                val lock = MiconnectReport.LOCK
                synchronized(lock) {
                    (lock as java.lang.Object).notifyAll()
                }
                return
            }
        }
    }
}
