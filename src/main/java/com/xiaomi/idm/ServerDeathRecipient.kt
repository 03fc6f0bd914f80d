/*
 * When the server's binder dies, this clears that server as host of every persistent service whose
 * host has the same clientId, then destroys the server.
 */
package com.xiaomi.idm

import android.os.IBinder
import app.ble3.Logger2 as Logger

class ServerDeathRecipient(@JvmField val server: IdmServerProc) : IBinder.DeathRecipient {
  override fun binderDied() {
    val clientId = server.clientId
    Logger.d("IDMServerProc", "binderDied: clientId[$clientId]")

    // Drop this server as host of every persistent service it was serving
    val manager = PersistentServiceManager.InstanceHolder.INSTANCE
    Logger.d("IDMPersistentServiceManager", "onServerUnbindUnexpectedly: clientId[$clientId]")
    for (service in manager.persistentServices) {
      // Hosts are matched by clientId, not by object identity.
      if (clientId == service.host?.clientId) {
        Logger.w(
          "IDMPersistentServiceManager",
          "onServerUnbindUnexpectedly: persistent service found, set host server to null, serviceId[${service.tag}]"
        )
        service.host = null
      }
    }
    // destroy runs only after the loop, so the host references are cleared before the server is
    // torn down.
    server.destroy()
  }

}
