/*
 * Holds the process-wide registry that maps client ids to ClientProc in a ConcurrentHashMap,
 * reachable through the companion's instance. unregisterClientProc does not remove the entry
 * itself: it calls ClientProc.destroy, whose onDestroyed hook, a ClientProcRemover, deletes it.
 * The companion helpers turn permission-check failures into the client's normal connect-status and
 * discovery callbacks.
 */
package com.xiaomi.idm

import com.xiaomi.idm.api.proto.IDMServiceProto
import com.xiaomi.idm.constant.ResponseCode
import java.util.concurrent.ConcurrentHashMap
import app.ble3.Logger2 as Logger
import casting.permission.IdmSecurityManager

/**
 * IDMClientProxy manager
 */
class ClientProcManager {
    val clientProcs: ConcurrentHashMap<String, ClientProc> = ConcurrentHashMap<String, ClientProc>()
    private val settings = IdmSecurityManager.SingletonHolder.instance

    fun getClientProc(clientId: String): ClientProc? {
        val clientProc = clientProcs[clientId]
        if (clientProc == null) {
            Logger.warn("IDMClientProcManager", "ClientProc not found, clientId=$clientId")
            return null
        }
        return clientProc
    }

    /**
     * Returns 0 when a ClientProc was found and destroyed, and -1 when the id is unknown, in which
     * case getClientProc has already logged a warning.
     */
    fun unregisterClientProc(clientId: String): Int {
        Logger.debug("IDMClientProcManager", "unregisterIDMClientProc: clientId=$clientId")
        val clientProc = getClientProc(clientId)
        return if (clientProc != null) {
            clientProc.destroy()
            0
        } else {
            -1
        }
    }

    companion object {
        /**
         * The instance is created when InstanceHolder is first initialized. The JVM runs that
         * initialization once, so every caller gets the same manager.
         */
        val instance = InstanceHolder.instance

        fun notifyConnectPermissionFailed(clientProc: ClientProc, code: ResponseCode.ConnectCode) {
            Logger.warn("IDMClientProcManager", "checkConnectionPermissionFailed, clientId=${clientProc.clientId}, result=$code")
            // Only status is set, so every other response field keeps its protobuf default.
            // Delivery still depends on the blocked-status check in onServiceConnectStatus.
            val response = IDMServiceProto.IDMConnectServiceResponse.newBuilder().setStatus(code.code).build()
            clientProc.onServiceConnectStatus(response)
        }

        fun notifyDiscoveryPermissionFailed(clientProc: ClientProc, code: ResponseCode.DiscoveryCode) {
            Logger.debug("IDMClientProcManager", "checkDiscoveryPermissionFailed: clientId=${clientProc.clientId}, result=$code")
            // The failure code goes out as the status of an ordinary onDiscoveryResult, so the
            // client receives it the same way as a real discovery result.
            clientProc.onDiscoveryResult(code.code)
        }
    }

    private object InstanceHolder {
        val instance = ClientProcManager()
    }
}
