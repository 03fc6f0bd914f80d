package connection

import app.spp.IntervalRetryPolicy

/** DeviceInfo.RETRY_STRATEGY_BACKOFF for a BLE wear link: retries at the growing intervals of [IntervalRetryPolicy]. */
class DefaultRetryStrategy : IntervalRetryPolicy()
