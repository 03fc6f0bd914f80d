/*
 * Holds a HeartbeatManager and an EndPoint together as one immutable value.
 */
package app.bonjour;

import com.xiaomi.mi_connect_service.EndPoint;

public final class ResourceRequest {
    public final HeartbeatManager resource;
    public final EndPoint endPoint;

    public ResourceRequest(HeartbeatManager closedHeartBeatResource, EndPoint endPoint) {
        this.resource = closedHeartBeatResource;
        this.endPoint = endPoint;
    }
}
