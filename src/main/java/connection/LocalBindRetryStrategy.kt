package connection

import app.spp.IntervalRetryPolicy

/**
 * DeviceInfo.RETRY_STRATEGY_LIMIT_TIMES for a device being bound locally: the user waits on the bind,
 * so a lost link is retried a few times at the first interval and then given up.
 */
class LocalBindRetryStrategy : IntervalRetryPolicy() {
    override fun delay(retryTimes: Int): Long = if (retryTimes < MAX_RETRIES) super.delay(0) else -1L

    private companion object {
        const val MAX_RETRIES = 3
    }
}
