/*
 * Keeps one IdmServerProc per clientId in a concurrent map behind a lazily created singleton, and
 * rejects an advertising registration by sending a failure status through the proc's own
 * advertising callback.
 */
package com.xiaomi.idm

import app.ble3.Logger2
import casting.permission.IdmSecurityManager
import com.xiaomi.idm.api.proto.IDMServiceProto
import com.xiaomi.idm.constant.ResponseCode
import java.util.concurrent.ConcurrentHashMap

class IdmServerProcManager {
    val serverProcs = ConcurrentHashMap<String, IdmServerProc>()

    /**
     * On a miss, this logs and returns null, so callers must handle null.
     */
    fun getServerProc(clientId: String): IdmServerProc? {
        val serverProc = serverProcs[clientId]
        if (serverProc == null) {
            Logger2.error("IDMClientProcManager", "ServerProc not found, clientId=${clientId}")
        }
        return serverProc
    }

    val store: IdmSecurityManager = IdmSecurityManager.SingletonHolder.instance

    companion object {
        /**
         * The code's numeric value becomes the advertising status, so the client receives the
         * rejection as an onAdvertisingResult for serviceId.
         */
        fun rejectRegistration(serverProc: IdmServerProc, serviceId: String, code: ResponseCode.AdvertisingCode) {
            Logger2.debug("IDMServerProcManager", "checkRegistrationPermissionFailed: clientId=${serverProc.clientId}, result=${code}")
            val result = IDMServiceProto.IDMAdvertisingResult
                .newBuilder()
                .setServiceId(serviceId)
                .setStatus(code.code)
                .build()
            serverProc.onAdvertisingResult(result)
        }

        val instance get() = Holder.instance
    }

    private object Holder {
        val instance = IdmServerProcManager()
    }

}
