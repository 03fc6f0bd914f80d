/*
 * Keeps one process-wide ConnManager and its map of ConnPeer entries, keyed by connection type and
 * app id. It also decodes a ConnParam that arrives wrapped in an IPC SetConnParam message.
 */
package app.connect;

import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.idm.api.proto.IDMServiceProto;
import com.xiaomi.idm.compat.proto.IPCParam;

import java.util.HashMap;

import app.ble3.Logger2;

public final class ConnManager {
    public static ConnManager instance;
    /**
     * ConnPeer.releasePeer removes entries while holding this map's monitor, so other access
     * should lock it as well.
     */
    public final HashMap<String, ConnPeer> peers = new HashMap<>();


    /**
     * Builds the map key, for example peerKey(2, "abc") gives "clientId:abcconnType:2". An entry
     * must be stored under this exact key for releasePeer to find it.
     */
    public static final String peerKey(int connType, String appId) {
        return "clientId:" + appId + "connType:" + connType;
    }
    public static ConnManager getInstance() {
        ConnManager manager;
        // Locking the class means racing first callers still create only one instance.
        synchronized (ConnManager.class) {
            if (instance == null) {
                instance = new ConnManager();
            }
            manager = instance;
        }
        return manager;
    }

    /**
     * Returns null when the wrapper is null, lacks a conn param, or its bytes fail to parse; a
     * parse failure is logged. The nested message is serialized and then parsed again as
     * ConnParam.
     */
    public static IDMServiceProto.ConnParam parseConnParam(IPCParam.SetConnParam setConnParam) {
        IDMServiceProto.ConnParam connParam = null;
        if (setConnParam != null && setConnParam.hasConnParam()) {
            try {
                connParam = IDMServiceProto.ConnParam.parseFrom(setConnParam.getConnParam().toByteArray());
            } catch (InvalidProtocolBufferException e) {
                Logger2.error("IDMConnectionManager", e.getMessage(), e);
            }
        }
        return connParam;
    }

}
