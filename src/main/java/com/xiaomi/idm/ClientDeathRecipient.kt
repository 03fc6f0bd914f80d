package com.xiaomi.idm

import android.os.IBinder
import app.ble3.Logger2

// Tears down the client when its remote binder dies.
class ClientDeathRecipient(@JvmField val client: ClientProc) : IBinder.DeathRecipient {
    /**
     * This runs on a binder thread when the remote process dies; the id is logged before destroy
     * runs.
     */
    override fun binderDied() {
        Logger2.info("IDMClientProc", "binderDied: clientId[${this.client.clientId}]")
        this.client.destroy()
    }
}
