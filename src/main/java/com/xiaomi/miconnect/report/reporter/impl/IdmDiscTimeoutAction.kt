/*
 * A function object that, when invoked, reports a timed-out discovery: duration -1, type "DEFAULT"
 * via -1 and pver "v1". It then recycles whatever event is registered under the app id's string.
 */
package com.xiaomi.miconnect.report.reporter.impl

class IdmDiscTimeoutAction(
    private val tracker: IdmDiscDurationReporter.IdmDiscDurationTracker,
    private val reporter: IdmDiscDurationReporter,
    private val appId: Int
) : () -> Unit {
    override fun invoke() {
        tracker.apply {
            putMetadata(-1L, "duration")
            setDiscType(-1)
            finishV1()
            reporter.getEvent(appId.toString())?.recycle()
        }
    }
}
