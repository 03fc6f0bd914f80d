/*
 * Negotiates which RPC channel a connection uses and writes the choice into an outgoing JSON
 * object. setLocalAbility must run first: it records the local channel list and RPC ports and
 * derives a bitmask, and until then fillChannelInfo writes nothing. putChannelList supplies
 * candidate channels per comm type and putClientSelectType supplies client-chosen types.
 * clientSelect, fixed at construction, decides which of the two sources fillChannelInfo uses.
 */
package com.xiaomi.mi_connect_service;

import com.xiaomi.mi_connect_service.proto.DeviceInfoProto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ble3.Logger2;
import text.StringFormatter;

public final class AbilityInfoNegotiator {
    /**
     * Comm-type code to the channel type the client chose; read only in client-select mode.
     */
    public HashMap<Integer, Integer> selectTypeMap;
    public DeviceInfoProto.RpcPort rpcPort;
    public final boolean clientSelect;
    /**
     * Bitmask words built by setLocalAbility; when null or empty, selectChannel never picks a
     * channel.
     */
    public ArrayList channelBitmask;
    public List<Integer> supportedChannels = null;
    public HashMap<Integer, List<Integer>> channelMap;

    public AbilityInfoNegotiator(boolean clientSelect) {
        this.clientSelect = clientSelect;
    }

    /**
     * Gives each comm type a single-bit code (1, 2, 4, 8), and 0 for any other value; these codes
     * are the keys of channelMap and selectTypeMap.
     */
    public static int getCommTypeCode(AppCommTypeEnum connectType) {
        switch (connectType) {
            default:
                return 0;
            case COMM_TYPE_BT:
                return 1;
            case COMM_TYPE_IP:
                return 2;
            case COMM_TYPE_WIFI_P2P:
                return 4;
            case COMM_TYPE_WIFI_SOFTAP:
                return 8;
        }
    }

    /**
     * commType is read from the JSON text; a parse failure or a missing key leaves it 0, which
     * matches no map entry and yields rpcChannelType 0. In server mode rpcPort is also written:
     * channel 1 takes the TCP port, 2 the MPP port, 3 the CoAP port, and anything else takes 0.
     */
    public final void fillChannelInfo(String dataStr, JSONObject jSONObject) throws JSONException {
        if (this.supportedChannels == null) {
            return;
        }
        int commType = 0;
        int rpcChannelType = 0;
        try {
            JSONObject dataJson = new JSONObject(dataStr);
            if (dataJson.has("commType")) {
                commType = getCommTypeCode(AppCommTypeEnum.fromString(dataJson.optString("commType")));
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // In client-select mode the stored type is echoed back and no rpcPort key is written.
        if (this.clientSelect) {
            HashMap<Integer, Integer> hashMap = this.selectTypeMap;
            if (hashMap != null && hashMap.containsKey(commType) && this.selectTypeMap.get(commType) != null) {
                rpcChannelType = this.selectTypeMap.get(commType).intValue();
            }
        } else {
            rpcChannelType = selectChannel(commType);
        }
        jSONObject.put("rpcChannelType", rpcChannelType);
        if (!this.clientSelect) {
            DeviceInfoProto.RpcPort ports = this.rpcPort;
            int port = 0;
            if (ports != null) {
                if (rpcChannelType == 1) {
                    port = ports.getRpcTcpPort();
                } else if (rpcChannelType == 2) {
                    port = ports.getRpcMppPort();
                } else if (rpcChannelType == 3) {
                    port = ports.getRpcCoapPort();
                }
            }
            jSONObject.put("rpcPort", port);
        }
        Logger2.debug("AbilityInfoNegotiator", StringFormatter.concat(commType, rpcChannelType, "CommType : ", ", selectRpcChannel : "));
    }

    /**
     * Replaces any earlier list for this comm type; list order is the priority order selectChannel
     * scans.
     */
    public final void putChannelList(int commType, int[] channels) {
        ArrayList arrayList = new ArrayList();
        for (int value : channels) {
            arrayList.add(value);
        }
        if (this.channelMap == null) {
            this.channelMap = new HashMap();
        }
        this.channelMap.put(commType, arrayList);
    }

    public final JSONArray getSupportedChannelsJson() throws JSONException {
        JSONArray jSONArray = new JSONArray();
        List<Integer> list = this.supportedChannels;
        if (list != null && !list.isEmpty()) {
            for (Integer channel : this.supportedChannels) {
                jSONArray.put(channel.intValue());
            }
        }
        return jSONArray;
    }

    /**
     * Returns the first listed channel that is set in channelBitmask and lies in 1..3, provided
     * commType is 2, 4 or 8; otherwise it returns 0. For comm type 1 or an unknown code, a
     * matching channel only logs an error and the scan continues.
     */
    public final int selectChannel(int commType) {
        List<Integer> list;
        HashMap<Integer, List<Integer>> hashMap = this.channelMap;
        if (hashMap == null || !hashMap.containsKey(commType) || (list = this.channelMap.get(commType)) == null) {
            return 0;
        }
        for (Integer next : list) {
            int channel = next.intValue();
            ArrayList arrayList = this.channelBitmask;
            if (!(arrayList == null || arrayList.size() == 0)) {
                // Channel n is bit (n - 1) of the shared bitmask
                int index = (channel - 1) / 32;
                // For channel 3 this gives index 0 and bit 2, so a first word of 5 (binary 101)
                // selects it. Channel 33 reads bit 0 of word 1. An index past the mask size is
                // skipped.
                int bit = (channel - 1) % 32;
                if (arrayList.size() > index && ((((Integer) arrayList.get(index)).intValue() >>> bit) & 1) == 1) {
                    if (commType != 2 && commType != 4 && commType != 8) {
                        Logger2.error("AbilityInfoNegotiator", StringFormatter.concat(commType, "unsupport comm type : "));
                    } else if (channel < 4 && channel != 0) {
                        return channel;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * The same list serves as the supported-channel list and as the bitmask source. Word i is
     * list[i] AND eventMask[i], and only min(sizes) words are kept, so with 2 mask words no
     * channel above 64 can be chosen.
     */
    public final void setLocalAbility(List list, DeviceInfoProto.RpcPort rpcPort) {
        this.rpcPort = rpcPort;
        this.supportedChannels = list;
        List<Integer> eventMask = (List) RpcPortHolder.eventMask.getValue();
        int min = Math.min(list.size(), eventMask.size());
        this.channelBitmask = new ArrayList();
        for (int i = 0; i < min; i++) {
            this.channelBitmask.add(Integer.valueOf(((Integer) list.get(i)).intValue() & eventMask.get(i).intValue()));
        }
    }

    public final void putClientSelectType(int commType, int clientSelectType) {
        if (this.selectTypeMap == null) {
            this.selectTypeMap = new HashMap<>();
        }
        Logger2.debug("AbilityInfoNegotiator", StringFormatter.concat(commType, clientSelectType, "Put commType : ", ", clientSelectType is : "));
        this.selectTypeMap.put(commType, clientSelectType);
    }
}
