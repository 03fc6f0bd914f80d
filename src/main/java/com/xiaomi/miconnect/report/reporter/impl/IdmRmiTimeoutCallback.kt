/*
 * When invoked as a plain function, it reports the given duration tracker with -1 stored under
 * idm_rmi_duration.
 */
package com.xiaomi.miconnect.report.reporter.impl

class IdmRmiTimeoutCallback(
    private val tracker: IdmRmiDurationReporter.IdmRmiDurationTracker
) : () -> Unit {
    override fun invoke() {
        tracker.putMetadata(-1L, "idm_rmi_duration")
        tracker.report()
    }
}
