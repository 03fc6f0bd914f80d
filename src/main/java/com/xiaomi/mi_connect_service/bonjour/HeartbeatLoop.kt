package com.xiaomi.mi_connect_service.bonjour

import com.xiaomi.mi_connect_service.ConnectionInfo2
import com.xiaomi.mi_connect_service.constant.ConnUuids
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Client side of a heartbeat: every [INTERVAL_MS] sends the heartbeat read (uuid 0FFF, which the
 * server answers and stamps) over the governor's CoAP client; after [MAX_MISSES] failed reads in a
 * row the scope's callback is told the heartbeat is over.
 */
class HeartbeatLoop(private val scope: BonjourScope) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val request = scope.scopeOwner
        var misses = 0
        while (coroutineScope.isActive) {
            val client = request.resource.governor.attrManager?.pendingHandler?.get()
            val ok = client != null &&
                client.send(32, 0, ConnectionInfo2(ConnUuids.uuidConst0FFF), request.endPoint).success
            misses = if (ok) 0 else misses + 1
            if (misses >= MAX_MISSES) {
                scope.callback.accept(scope)
                return
            }
            delay(INTERVAL_MS)
        }
    }

    companion object {
        const val INTERVAL_MS = 2000L
        const val MAX_MISSES = 3
    }
}
