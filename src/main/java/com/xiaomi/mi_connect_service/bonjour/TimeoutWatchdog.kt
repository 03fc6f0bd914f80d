package com.xiaomi.mi_connect_service.bonjour

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Server side of a heartbeat: checks once a second when the client's last heartbeat came (the
 * scope's timestamp); after [TIMEOUT_MS] without one the scope's owner is told the peer is lost.
 */
class TimeoutWatchdog(private val scope: TimestampedScope) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        while (coroutineScope.isActive) {
            delay(CHECK_MS)
            if (scope.callback.currentElapsedTime() - scope.timestamp > TIMEOUT_MS) {
                scope.owner.accept(scope)
                return
            }
        }
    }

    companion object {
        const val CHECK_MS = 1000L
        const val TIMEOUT_MS = 6000L
    }
}
