/*
 * BaseGovernor for endpoints discovered over IP Bonjour. Several overrides act on the
 * CoapResponder and CoapStorage singletons instead of on their own state. getType calls
 * addService, isEnabled reports the responder's running flag, getScore stores a ConnectionInfo2
 * under its uuid and getStatus clears those entries. processResult sets EndPoint.connected and
 * estimateDistance clears it. readAttribute, handleConnect, handleSecurity and checkConnectable
 * return -1 for an endpoint that is not connected, so processResult must run before them.
 * updateEndPoint refreshes an endpoint's BonjourService when its IP changes.
 */
package com.xiaomi.mi_connect_service.bonjour;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.text.TextUtils;

import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.BaseGovernor;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;

import coap.CoapResponder;
import coap.CoapStorage;

import app.ble3.ByteUtils;
import app.ble3.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
@SuppressLint({"ParcelCreator"})
public class BonjourGovernor extends BaseGovernor {
    @Override
    public int getType() {
        // Returns 0 every time; addService runs again on each call.
        CoapResponder.Holder.INSTANCE.addService();
        return 0;
    }

    @Override
    public int getStatus() {
        CoapResponder coapResponder = CoapResponder.Holder.INSTANCE;
        // Drops every attribute that getScore has stored; the result is 0 regardless.
        CoapStorage.StorageHolder.instance.attributes.clear();
        return 0;
    }

    @Override
    public boolean isEnabled() {
        // False until the responder is running.
        return CoapResponder.Holder.INSTANCE.running;
    }

    // The listener is ignored and nothing is stored.
    @Override
    public void setListener(MiConnectListener listener) {
    }

    @Override
    public boolean updateEndPoint(EndPoint expired, EndPoint fresh) {
        boolean updated = false;
        Logger2.debug("BonjourGovernor", "-refreshEndPoint-" + "");
        // The same object on both sides leaves nothing to merge, so this returns false without
        // calling super.
        if (fresh == expired) {
            return updated;
        }
        // Both endpoints must use IP_BONJOUR discovery and be owned by this governor; otherwise
        // the result is false and nothing changes.
        if (AppDiscTypeEnum.valueOf(expired.discType.getId()) !=
                AppDiscTypeEnum.IP_BONJOUR || AppDiscTypeEnum.valueOf(fresh.discType.getId()) !=
                AppDiscTypeEnum.IP_BONJOUR) {
            Logger2.error("BonjourGovernor", "-update endPoint- discType error, expried:%s,fresh:%s",
                    AppDiscTypeEnum.valueOf(expired.discType.getId()),
                    AppDiscTypeEnum.valueOf(fresh.discType.getId()));
            return updated;
        }

        if (expired.governor != this || fresh.governor != this) {
            Logger2.error("BonjourGovernor", "-update endPoint- governor error, expried:%s,fresh:%s", expired.governor,
                    fresh.governor);
            return updated;
        }

        // The fresh service replaces the expired one only when the expired endpoint has none or
        // its IP differs; TextUtils.equals treats two null IPs as equal. A null fresh service
        // never clears an existing one.
        BonjourService freshService = fresh.bonjourService;
        if (freshService != null) {
            BonjourService expiredService = expired.bonjourService;
            if (null == expiredService) {
                expired.bonjourService = freshService;
                updated = true;
                Logger2.debug("BonjourGovernor", "-refreshEndPoint-" + "bonjourService updated");
            } else if (!TextUtils.equals(freshService.ip, expiredService.ip)) {
                expired.bonjourService = freshService;
                updated = true;
                Logger2.debug("BonjourGovernor", "-refreshEndPoint-" + "ip updated");
            }
        }
        // super is the left operand, so it runs even when updated is already true. The result is
        // true if either step changed something.
        return super.updateEndPoint(expired, fresh) || updated;
    }

    @Override
    public void updateStatus(int role, EndPoint endPoint) {
        synchronized (this) {
            Logger2.info("BonjourGovernor", "disableConnectionListener, role " + role + " shortIdHash:" + new String(ByteUtils.ensureThreeBytes(endPoint.getIdHash())));
            if (role == 1) {
                // Taking this same monitor again is re-entrant, so nesting it inside the outer
                // block does not deadlock.
                synchronized (this) {
                    String endpointIdHash = new String(endPoint.getIdHash());
                    String shortIdHash = new String(ByteUtils.ensureThreeBytes(endPoint.getIdHash()));
                    throw null;
                }
            } else if (role == 2) {
                String endpointIdHash = new String(endPoint.getIdHash());
                String shortIdHash = new String(ByteUtils.ensureThreeBytes(endPoint.getIdHash()));
                throw null;
            }
        }
    }

    @Override
    public boolean isValidResult(int role, EndPoint endPoint) {
        synchronized (this) {
            Logger2.debug("BonjourGovernor", "enableConnectionListener, role:"
                    + role + " shortIdHash:" + new String(ByteUtils.ensureThreeBytes(endPoint.getIdHash())));
            Logger2.debug("BonjourGovernor", "isSupportHeartBeat versionMajor:%d, versionMinor:%d",
                    endPoint.versionMajor, endPoint.versionMinor);
            // A major version above 1 passes whatever the minor is. For example, 0.9 and 1.4
            // return false, while 1.5 and 2.0 go on. AdvDataParser's default of 127.127 also
            // passes.
            int versionMajor = endPoint.versionMajor;
            // heartbeat needs protocol version 1.5 or later
            if (versionMajor <= 1 && (versionMajor != 1 || endPoint.versionMinor < 5)) {
                return false;
            }
            if (role == 1) {
                synchronized (this) {
                    String endpointIdHash = new String(endPoint.getIdHash());
                    String ip = endPoint.bonjourService.ip;
                    String shortIdHash = new String(ByteUtils.ensureThreeBytes(endPoint.getIdHash()));
                    throw null;
                }
            } else if (role == 2) {
                String endpointIdHash = new String(endPoint.getIdHash());
                String shortIdHash = new String(ByteUtils.ensureThreeBytes(endPoint.getIdHash()));
                throw null;
            }
        }
        // Reached only for roles other than 1 and 2, once the version check has passed.
        return true;
    }

    @Override
    public int parseAdvData(MiConnectAdvData advData) {
        return -1;
    }

    @Override
    public int processResult(int role, EndPoint endPoint) {
        Logger2.debug("BonjourGovernor", "connectService endPoint id" + endPoint.id);
        // This flag is the gate checked by readAttribute, handleConnect, handleSecurity and
        // checkConnectable.
        endPoint.connected = true;
        return 0;
    }

    @Override
    public int estimateDistance(EndPoint endPoint) {
        Logger2.debug("BonjourGovernor", "disconnectService endPoint id" + endPoint.id);
        // After this, the gated handlers return -1 for this endpoint.
        endPoint.connected = false;
        return 0;
    }

    // Builds a one-key JSON object holding the COMM_TYPE_IP name; returns null only if put throws
    // JSONException.
    @Override
    public String getGovernorName() {
        try {
            JSONObject object = new JSONObject();
            object.put("commType", AppCommTypeEnum.COMM_TYPE_IP.toString());
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getMode() {
        return 2;
    }

    @Override
    public int getScore(ConnectionInfo2 connectionInfo2) {
        CoapResponder coapResponder = CoapResponder.Holder.INSTANCE;
        CoapStorage coapStorage = CoapStorage.StorageHolder.instance;
        Logger2.debug("CoapStorage", "addAttribute uuid: %s", connectionInfo2.uuid);
        // The entry stays until getStatus clears the storage.
        coapStorage.attributes.put(connectionInfo2.uuid, connectionInfo2);
        return 0;
    }

    @Override
    public int readAttribute(ConnectionInfo2 connectionInfo2, EndPoint endPoint) {
        Logger2.debug("BonjourGovernor", "readAttribute");
        // -1 tells the caller the endpoint was never connected by processResult or has since been
        // disconnected by estimateDistance.
        if (!endPoint.connected) {
            Logger2.error("BonjourGovernor", "endPoint is disconnected, return");
            return -1;
        }
        throw null;
    }

    @Override
    public int handleConnect(ConnectionInfo2 connectionInfo2, EndPoint endPoint) {
        Logger2.debug("BonjourGovernor", "writeAttribute");

        if (!endPoint.connected) {
            Logger2.error("BonjourGovernor", "endPoint is disconnected, return");
            return -1;
        }
        throw null;
    }

    @Override
    public int handleSecurity(ConnectionInfo2 connectionInfo2, EndPoint endPoint) {
        Logger2.debug("BonjourGovernor", "setAttributeNotification: ");
        if (!endPoint.connected) {
            Logger2.error("BonjourGovernor", "endPoint is disconnected, return");
            return -1;
        }
        throw null;
    }

    @Override
    public int checkConnectable(ConnectionInfo2 connectionInfo2, EndPoint endPoint) {
        Logger2.debug("BonjourGovernor", "setAttributeNotification: ");

        if (!endPoint.connected) {
            Logger2.error("BonjourGovernor", "endPoint is disconnected, return");
            return -1;
        }
        throw null;
    }

    @Override
    public int handlePairing(ConnectionInfo2 connectionInfo2, EndPoint endPoint) {
        Logger2.debug("BonjourGovernor", "notifyAttribute");
        throw null;
    }

    // stopAdvertising, stopDiscovery and getAdvPriority all return -1 and have no side effects.
    @Override
    public int stopAdvertising() {
        return -1;
    }

    @Override
    public int stopDiscovery() {
        return -1;
    }

    @Override
    public int getAdvPriority(MiConnectAdvData advData) {
        return -1;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    // Writes nothing, so a parceled governor carries no state.
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
