package app.spp

import java.util.concurrent.ConcurrentHashMap

/** The SPP connections by device address, for the ACL broadcasts (AclConnectionMonitor). */
object ConnectedAdvTask {
    private val connections = ConcurrentHashMap<String, SppConnection>()

    @JvmStatic
    fun addConnected(address: String, connection: SppConnection) {
        connections[address] = connection
    }

    @JvmStatic
    fun get(address: String?): SppConnection? = address?.let { connections[it] }
}
