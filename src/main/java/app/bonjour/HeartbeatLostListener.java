package app.bonjour;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.bonjour.BonjourCloseable;
import com.xiaomi.mi_connect_service.bonjour.CloseableConsumer;

import app.ble3.Logger2;

/**
 * Handles a heartbeat loss detected on the server side by closing the resource, reporting the
 * endpoint and removing its server heartbeat entry.
 */
public final class HeartbeatLostListener implements CloseableConsumer {
    public final HeartbeatManager owner;
    public final String ip;
    public final EndPoint endPoint;
    public final String idHash;

    public HeartbeatLostListener(HeartbeatManager owner, String ip, EndPoint endPoint, String idHash) {
        this.owner = owner;
        this.ip = ip;
        this.endPoint = endPoint;
        this.idHash = idHash;
    }

    @Override
    public final void accept(BonjourCloseable closeable) {
        HeartbeatManager owner = this.owner;
        String ip = this.ip;
        EndPoint endPoint = this.endPoint;
        String idHash = this.idHash;
        closeable.close();
        Logger2.warn("BonjourGovernor-v3", "server detected heartbeat lost, idHash = " + ip);
        // Passes 1 where HeartbeatCloseListener passes 2. running (the role was forced against the
        // request) picks lost over disconnected, and nothing is reported without a state callback.
        if (owner.governor.stateHolder != null) {
            if (owner.running) {
                ((MiConnectService.ConnectionLostListener) owner.governor.stateHolder).onEndPointLost(1, endPoint);
            } else {
                ((MiConnectService.ConnectionLostListener) owner.governor.stateHolder).onEndPointDisconnected(1, endPoint);
            }
        }
        // After this, heartbeat reads for this idHash find no entry to refresh.
        synchronized (owner) {
            owner.serverHeartbeats.remove(idHash);
        }
    }
}
