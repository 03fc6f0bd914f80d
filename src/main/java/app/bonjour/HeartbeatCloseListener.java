/*
 * Runs when a client-side heartbeat ends and receives its closeable. It closes the closeable,
 * reports the endpoint to the governor's state callback with reason 2, and then removes the idHash
 * from the manager's client heartbeats.
 */
package app.bonjour;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.bonjour.BonjourCloseable;
import com.xiaomi.mi_connect_service.bonjour.CloseableConsumer;

import app.ble3.Logger2;

public final class HeartbeatCloseListener implements CloseableConsumer {
    public final HeartbeatManager owner;
    public final EndPoint endPoint;
    public final String idHash;

    public HeartbeatCloseListener(HeartbeatManager owner, EndPoint endPoint, String idHash) {
        this.owner = owner;
        this.endPoint = endPoint;
        this.idHash = idHash;
    }

    @Override
    public final void accept(BonjourCloseable closeable) {
        HeartbeatManager owner = this.owner;
        EndPoint endPoint = this.endPoint;
        String idHash = this.idHash;
        Logger2.debug("BonjourGovernor-v3", "client heartbeat close");
        // Closing comes first, so it happens even if the state callback throws.
        closeable.close();
        // Passes 2 where HeartbeatLostListener passes 1. running (the role was forced against the
        // request) picks lost over disconnected, and without a state callback only the cleanup runs.
        if (owner.governor.stateHolder != null) {
            if (owner.running) {
                ((MiConnectService.ConnectionLostListener) owner.governor.stateHolder).onEndPointLost(2, endPoint);
            } else {
                ((MiConnectService.ConnectionLostListener) owner.governor.stateHolder).onEndPointDisconnected(2, endPoint);
            }
        }
        // The removal follows the report, so the entry is still present while the state callback
        // runs.
        owner.clientHeartbeats.remove(idHash);
    }
}
