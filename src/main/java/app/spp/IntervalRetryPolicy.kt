package app.spp

/** Retries a lost or failed connection after growing intervals (2 s doubling up to 60 s). */
open class IntervalRetryPolicy {
    /** Delay before retry number [retryTimes] (0 first); a negative value means no more retries. */
    open fun delay(retryTimes: Int): Long = minOf(2000L shl minOf(retryTimes, 5), 60000L)
}
