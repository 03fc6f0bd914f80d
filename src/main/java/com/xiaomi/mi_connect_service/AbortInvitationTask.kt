/*
 * Aborts one invitation by id through the InviteManager singleton when run, and logs an error if
 * the call returns a non-zero status.
 */
package com.xiaomi.mi_connect_service

import app.ble3.Logger2
import devicestore.InviteManager

class AbortInvitationTask(private val inviteId: Int) : Runnable {
    override fun run() {
        InviteManager.getInstance().abortInvitation(inviteId, 0).let {
            if (it != 0) Logger2.error("MiConnectService", "abortInvitation error.")
        }
    }
}
