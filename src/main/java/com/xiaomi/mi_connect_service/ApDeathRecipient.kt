package com.xiaomi.mi_connect_service

import android.os.IBinder
import app.ble3.Logger2
import wifi.governor.ApManager2

/**
 * Stops the soft AP a client started through startSoftAp when that client's process dies.
 */
class ApDeathRecipient : IBinder.DeathRecipient {
    @JvmField
    var apId: Long = 0L

    @JvmField
    var apManager: ApManager2? = null

    @JvmField
    var binder: IBinder? = null

    override fun binderDied() {
        Logger2.warn("MiConnectService", "soft AP client died, stop AP $apId")
        apManager?.stopAp(apId)
    }

    fun unlinkDeath() {
        binder?.unlinkToDeath(this, 0)
        binder = null
    }
}
