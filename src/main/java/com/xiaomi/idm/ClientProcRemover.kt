/*
 * Removes a destroyed client's id from the registry of the manager it wraps when ClientProc
 * invokes it.
 */
package com.xiaomi.idm

class ClientProcRemover(private val manager: ClientProcManager) : (String) -> Unit {
    override fun invoke(clientId: String) {
        manager.clientProcs.remove(clientId)
    }
}
