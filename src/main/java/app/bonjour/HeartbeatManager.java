/*
 * Keeps reference-counted heartbeat monitors per endpoint, keyed by the endpoint's id hash turned
 * into a String. The first increment for an id creates a scope and launches a coroutine in it: a
 * TimeoutWatchdog on the server side, a HeartbeatLoop on the client side. Each later increment
 * only raises the count. Each decrement lowers the count and, when it reaches zero, removes the
 * entry and closes its scope, so increments and decrements must be paired per endpoint. The server
 * and client maps are counted independently of each other.
 */
package app.bonjour;

import app.ble3.ByteUtils;
import app.ble3.Logger2;
import app.coap.CoroutineUtils;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.bonjour.BonjourScope;
import com.xiaomi.mi_connect_service.bonjour.CountedValue;
import com.xiaomi.mi_connect_service.bonjour.HeartbeatLoop;
import com.xiaomi.mi_connect_service.bonjour.TimeoutWatchdog;
import com.xiaomi.mi_connect_service.bonjour.TimestampedScope;
import com.xiaomi.mi_connect_service.bonjour.v3.BonjourGovernor;

import java.util.HashMap;

public final class HeartbeatManager {
    public volatile boolean running;
    public volatile int count;
    public final BonjourGovernor governor;
    /**
     * Maps an endpoint's bonjourService ip to its id hash String; it is written on each server
     * increment and not cleared by any method here.
     */
    public final HashMap clientIds;
    /**
     * Id hash String to a CountedValue whose value is the TimestampedScope running the watchdog.
     */
    public final HashMap serverHeartbeats;
    /**
     * Id hash String to a CountedValue whose value is the BonjourScope running the heartbeat loop.
     */
    public final HashMap clientHeartbeats;

    public HeartbeatManager(BonjourGovernor ctx) {
        super();
        this.governor = ctx;
        this.count = 0;
        this.running = false;
        this.clientIds = new HashMap();
        this.serverHeartbeats = new HashMap();
        this.clientHeartbeats = new HashMap();
    }

    public final synchronized void incrementServerHeartbeat(EndPoint endpoint) {
        // The id hash bytes, decoded with the default charset, form the map key; fixKey appears
        // only in log lines.
        String idhash = new String(endpoint.getIdHash());
        String service = endpoint.bonjourService.ip;
        String fixKey = new String(ByteUtils.ensureThreeBytes(endpoint.getIdHash()));
        // A later increment from the same ip overwrites the earlier mapping.
        this.clientIds.put(service, idhash);
        CountedValue value = (CountedValue)this.serverHeartbeats.get(idhash);
        if (value == null) {
            ProviderRegistrar registrar;
            // First reference: the scope takes its timestamp from the registrar's elapsed time
            // before the watchdog coroutine is launched in it.
            TimestampedScope connection = new TimestampedScope(new HeartbeatLostListener(this, fixKey, endpoint, idhash), registrar = new ProviderRegistrar());
            connection.timestamp = registrar.currentElapsedTime();
            CoroutineUtils.launchCoroutine(connection, new TimeoutWatchdog(connection));
            value = new CountedValue(connection, 1);
            this.serverHeartbeats.put(idhash, value);
        } else {
            value.count = value.count + 1;
        }
        Logger2.debug("BonjourGovernor-v3", "incrementServerHeartBeat, idHash = " + fixKey + " counter = " + value.count);
    }

    public final synchronized void decrementServerHeartbeat(EndPoint endpoint) {
        String idhash = new String(endpoint.getIdHash());
        String fixKey = new String(ByteUtils.ensureThreeBytes(endpoint.getIdHash()));
        CountedValue value = (CountedValue)this.serverHeartbeats.get(idhash);
        // No entry means a decrement without a matching increment, and only a warning is logged.
        // Otherwise the count is lowered before the test: from 2 it becomes 1 and the scope stays
        // open; from 1 it becomes 0, so the entry is removed and its scope closed.
        if (value == null) {
            Logger2.warn("BonjourGovernor-v3", "decrementServerHeartbeat, internal error, state is not properly confined");
        } else if (--value.count > 0) {
            Logger2.debug("BonjourGovernor-v3", "decrementServerHeartBeat, idHash = " + fixKey + " counter = " + value.count);
        } else {
            // Removing the entry first means the next increment for this id builds a fresh scope
            // instead of finding the closed one.
            this.serverHeartbeats.remove(idhash);
            ((TimestampedScope)value.value).close();
            Logger2.debug("BonjourGovernor-v3", "decrementServerHeartBeat, idHash = " + fixKey + " heartbeat detection is closed");
        }

    }

    /**
     * Client counterpart of incrementServerHeartbeat; unlike the server methods it takes no lock
     * on this object.
     */
    public final void incrementClientHeartbeat(EndPoint endpoint) {
        String idhash = new String(endpoint.getIdHash());
        String fixKey = new String(ByteUtils.ensureThreeBytes(endpoint.getIdHash()));
        HashMap heartbeats = this.clientHeartbeats;
        CountedValue value = (CountedValue)heartbeats.get(idhash);
        if (value == null) {
            BonjourScope connection = new BonjourScope(new ResourceRequest(this, endpoint), new HeartbeatCloseListener(this, endpoint, idhash));
            CoroutineUtils.launchCoroutine(connection, new HeartbeatLoop(connection));
            value = new CountedValue(connection, 1);
            heartbeats.put(idhash, value);
        } else {
            value.count = value.count + 1;
        }
        Logger2.debug("BonjourGovernor-v3",
                "incrementClientHeartBeat, idHash = " + fixKey + " counter = " + value.count);
    }

    public final void decrementClientHeartbeat(EndPoint endpoint) {
        String idhash = new String(endpoint.getIdHash());
        String fixKey = new String(ByteUtils.ensureThreeBytes(endpoint.getIdHash()));
        HashMap heartbeats = this.clientHeartbeats;
        CountedValue value = (CountedValue)heartbeats.get(idhash);
        if (value == null) {
            Logger2.warn("BonjourGovernor-v3", "decrementClientHeartBeat, internal error, state is not properly confined");
        } else if (--value.count > 0) {
            Logger2.debug("BonjourGovernor-v3",
                    "decrementClientHeartBeat, idHash = " + fixKey + " counter = " + value.count);
        } else {
            heartbeats.remove(idhash);
            ((BonjourScope)value.value).close();
            Logger2.debug("BonjourGovernor-v3", "decrementClientHeartBeat, idHash = " + fixKey + " heartbeat detection is closed");
        }

    }
}
