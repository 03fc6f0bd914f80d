/*
 * Forwards workflow link events to the owning acceptor's SoftApHandler so that handling runs on
 * that handler's looper. It maps ADVANCED_CONNECTED to 1000, ADVANCED_CONNECT_LOST to 1001 and
 * ADVANCED_CONNECT_FAILED to 1002. Events are dropped while the owner has no handler, and any
 * other payload is ignored.
 */
package app.invite;

import android.os.Handler;

import app.ble3.Logger2;
import app.callback3.Link;

public final class SoftApNotifierListener implements Link.Callback {
    public final SoftApInviteAcceptor owner;

    public SoftApNotifierListener(SoftApInviteAcceptor owner) {
        this.owner = owner;
    }

    @Override // app.callback3.Link.Callback
    public final void onEvent(Link.LinkEvent event) {
        SoftApInviteAcceptor softApInviteAcceptor = this.owner;
        // The handler is read from the owner on every event, so a handler assigned after
        // registration is still picked up.
        Handler handler = softApInviteAcceptor.handler;
        if (handler == null) {
            Logger2.verbose("Invite-SoftApAcceptCreater", "mSoftHandler null,ignore handdle notifier event.");
            return;
        }
        String lastChannel = event.payload;
        switch (lastChannel) {
            case "ADVANCED_CONNECT_FAILED":
                Logger2.info("Invite-SoftApAcceptCreater", "handle " + lastChannel);
                handler.sendEmptyMessage(1002);
                return;
            case "ADVANCED_CONNECTED":
                Logger2.info("Invite-SoftApAcceptCreater", "handle " + lastChannel);
                handler.sendEmptyMessage(1000);
                return;
            case "ADVANCED_CONNECT_LOST":
                Logger2.info("Invite-SoftApAcceptCreater", "handle " + lastChannel);
                handler.sendEmptyMessage(1001);
                return;
            default:
                return;
        }
    }
}
