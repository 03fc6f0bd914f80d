/*
 * Converts an app's connection settings between an in-memory form and two byte encodings: a
 * protobuf AppSuppSetting message and a JSON object. The in-memory form is an opaque private byte
 * array plus a two-level EnumMap from communication type to sub-type keys and boxed values
 * (String, Boolean, Integer, Long or int[]). parse decodes bytes and hands protobuf input to
 * fromProto; toBytes encodes the object back. Both methods branch on the same isBleLink flag, so
 * the encoder and decoder of one payload must use the same value. parse and fromProto report
 * failures by returning null, while toBytes drops the comm types it cannot encode.
 */
package com.xiaomi.mi_connect_service;

import static com.xiaomi.mi_connect_service.AppCommSubTypeEnum.*;

import app.ble3.Logger2;

import com.google.protobuf.ByteString;
import com.xiaomi.mi_connect_service.proto.ConnectionProto;
import com.xiaomi.mi_connect_service.proto.ConnectionProto.AppCommSubTypeBt;
import com.xiaomi.mi_connect_service.proto.ConnectionProto.AppCommSubTypeIp;
import com.xiaomi.mi_connect_service.proto.ConnectionProto.AppCommSubTypeP2p;
import com.xiaomi.mi_connect_service.proto.ConnectionProto.AppCommSubTypeSoftap;
import com.xiaomi.mi_connect_service.proto.ConnectionProto.AppConnSetting;
import com.xiaomi.mi_connect_service.proto.ConnectionProto.AppConnSettings;
import com.xiaomi.mi_connect_service.proto.ConnectionProto.AppSuppSetting;

import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one decoded settings payload. The fields are final, but the array and maps they point to
 * can still be changed.
 */
public final class AppSettings {
    /**
     * Opaque app data carried alongside the comm settings. In JSON it travels as a UTF-8 string
     * under the key "appPrivSetting"; in protobuf it travels as a bytes field. The JSON path
     * leaves it null when the key is absent.
     */
    public final byte[] appPrivSetting;
    /**
     * Outer key is the link type; inner values must have the Java type that toBytes casts to.
     * Examples: TYPE_BT_BDADDR is a String, TYPE_IP_TDLS a Boolean, TYPE_WIFI_P2P_CHANNEL an
     * Integer, TYPE_WIFI_P2P_EFFECTIVE_PERIOD a Long, and TYPE_WIFI_SOFTAP_CHANNEL an int[]. Any
     * other type makes that comm type fail to encode.
     */
    public final EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum,Object>> commSettings;
    /**
     * Stores the given references without copying, so later changes by the caller to the array or
     * maps show through this object.
     */
    public AppSettings(byte[] appPrivSetting, EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum,Object>> commSettings){
        this.appPrivSetting=appPrivSetting;
        this.commSettings=commSettings;
    }
    // isBleLink selects the protobuf encoding; otherwise the settings are JSON

    public static AppSettings parse(byte[] value, boolean isBleLink){
        // Stays null unless one branch fully succeeds, so null is the single failure signal
        // callers see.
        AppSettings settings = null;
        if(value != null && value.length > 0){
            if(isBleLink){
                try {
                    // parseFrom throws on malformed bytes; the broad catch below turns that into a
                    // null result.
                    ConnectionProto.AppSuppSetting protoSettings = ConnectionProto.AppSuppSetting.parseFrom(value);
                    settings = fromProto(protoSettings);
                } catch (Exception e) {
                    Logger2.d("AppSuppSetting", "parseByProto error:" +e);
                }
            }else {
                try {
                    // Throws JSONException if the text is not a JSON object; that exception is
                    // caught at the end of this branch.
                    JSONObject jsonSetting = new JSONObject(new String(value));
                    byte[] appPrivSetting=null;
                    // The private setting is optional; when present, its string is re-encoded as
                    // UTF-8 bytes.
                    if(jsonSetting.has("appPrivSetting")){
                        String privSetting = jsonSetting.getString("appPrivSetting");
                        if(privSetting!=null){
                            appPrivSetting = privSetting.getBytes(Charset.forName("utf-8"));
                        }
                    }
                    // Each comm-type key in the JSON is optional; a type that is absent simply
                    // gets no entry in the map.
                    EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum,Object>> commSettings = new EnumMap<>(AppCommTypeEnum.class);
                    if(jsonSetting.has(AppCommTypeEnum.COMM_TYPE_BT.getName())) {
                        // A value that is not a JSON object under this key throws
                        // ClassCastException, which fails the whole parse.
                        JSONObject bleSetting = (JSONObject) jsonSetting.get(AppCommTypeEnum.COMM_TYPE_BT.getName());
                        if (bleSetting!=null){
                            EnumMap<AppCommSubTypeEnum, Object> bleSettingMap = new EnumMap<>(AppCommSubTypeEnum.class);
                            // get throws JSONException for a missing key. Inside a present
                            // comm-type object, every sub-key not guarded by has() is therefore
                            // required, and one missing sub-key makes parse return null.
                            bleSettingMap.put(TYPE_BT_BDADDR, (String) bleSetting.get(TYPE_BT_BDADDR.getName()));
                            commSettings.put(AppCommTypeEnum.COMM_TYPE_BT,bleSettingMap);
                        }
                    }
                    if(jsonSetting.has(AppCommTypeEnum.COMM_TYPE_IP.getName())) {
                        JSONObject ipSetting = (JSONObject) jsonSetting.get(AppCommTypeEnum.COMM_TYPE_IP.getName());
                        if (ipSetting!=null){
                            EnumMap<AppCommSubTypeEnum, Object> ipSettingMap = new EnumMap<>(AppCommSubTypeEnum.class);
                            // The casts are strict. For example, TDLS must be a JSON boolean: the
                            // string "true" would raise ClassCastException and fail the parse.
                            ipSettingMap.put(AppCommSubTypeEnum.TYPE_IP_MAC_ADDR, (String) ipSetting.get(AppCommSubTypeEnum.TYPE_IP_MAC_ADDR.getName()));
                            ipSettingMap.put(AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR, (String) ipSetting.get(TYPE_IP_IPV4_ADDR.getName()));
                            ipSettingMap.put(AppCommSubTypeEnum.TYPE_IP_IPV6_ADDR, (String) ipSetting.get(TYPE_IP_IPV6_ADDR.getName()));
                            ipSettingMap.put(AppCommSubTypeEnum.TYPE_IP_AP_MAC_ADDR, (String) ipSetting.get(TYPE_IP_AP_MAC_ADDR.getName()));
                            ipSettingMap.put(AppCommSubTypeEnum.TYPE_IP_AP_SSID, (String) ipSetting.get(TYPE_IP_AP_SSID.getName()));
                            ipSettingMap.put(AppCommSubTypeEnum.TYPE_IP_AP_PWD, (String) ipSetting.get(TYPE_IP_AP_PWD.getName()));
                            ipSettingMap.put(AppCommSubTypeEnum.TYPE_IP_TDLS, (Boolean) ipSetting.get(TYPE_IP_TDLS.getName()));
                            commSettings.put(AppCommTypeEnum.COMM_TYPE_IP,ipSettingMap);
                        }
                    }
                    if(jsonSetting.has(AppCommTypeEnum.COMM_TYPE_WIFI_P2P.getName())) {
                        JSONObject wifiP2pSetting = (JSONObject) jsonSetting.get(AppCommTypeEnum.COMM_TYPE_WIFI_P2P.getName());
                        if (wifiP2pSetting!=null){
                            EnumMap<AppCommSubTypeEnum, Object> wifiP2pSettingMap = new EnumMap<>(AppCommSubTypeEnum.class);
                            wifiP2pSettingMap.put(TYPE_WIFI_P2P_MAC_ADDR, (String) wifiP2pSetting.get(TYPE_WIFI_P2P_MAC_ADDR.getName()));
                            wifiP2pSettingMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR, (String) wifiP2pSetting.get(TYPE_WIFI_P2P_IPV4_ADDR.getName()));
                            wifiP2pSettingMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV6_ADDR, (String) wifiP2pSetting.get(TYPE_WIFI_P2P_IPV6_ADDR.getName()));
                            // Requires a JSON integer such as 36, which org.json yields as an
                            // Integer. A fractional value would yield a different Number type and
                            // fail this cast.
                            wifiP2pSettingMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL, (Integer) wifiP2pSetting.get(TYPE_WIFI_P2P_CHANNEL.getName()));
                            wifiP2pSettingMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G, (Boolean) wifiP2pSetting.get(TYPE_WIFI_P2P_5G.getName()));
                            wifiP2pSettingMap.put(TYPE_WIFI_P2P_DBS, (Boolean) wifiP2pSetting.get(TYPE_WIFI_P2P_DBS.getName()));
                            wifiP2pSettingMap.put(TYPE_WIFI_P2P_GO_MAC_ADDR, (String) wifiP2pSetting.get(TYPE_WIFI_P2P_GO_MAC_ADDR.getName()));
                            wifiP2pSettingMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID, (String) wifiP2pSetting.get(TYPE_WIFI_P2P_SSID.getName()));
                            // The group-owner flag is optional and is stored only when sent.
                            // Readers of the map must therefore handle a missing key, which is
                            // distinct from false.
                            if(wifiP2pSetting.has(TYPE_WIFI_P2P_IS_GO.getName())) {
                                wifiP2pSettingMap.put(TYPE_WIFI_P2P_IS_GO, (Boolean) wifiP2pSetting.get(TYPE_WIFI_P2P_IS_GO.getName()));
                            }
                            if(wifiP2pSetting.has(TYPE_WIFI_P2P_EFFECTIVE_PERIOD.getName())) {
                                // getLong converts any numeric value to long. That means the
                                // stored period is always a Long, which is the type toBytes casts
                                // to.
                                wifiP2pSettingMap.put(TYPE_WIFI_P2P_EFFECTIVE_PERIOD,wifiP2pSetting.getLong(TYPE_WIFI_P2P_EFFECTIVE_PERIOD.getName()));
                            }
                            wifiP2pSettingMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD, (String) wifiP2pSetting.get(TYPE_WIFI_P2P_PWD.getName()));
                            // getInt likewise normalises the value to an Integer, and the key is
                            // added only when present.
                            if(wifiP2pSetting.has(AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO.getName())) {
                                wifiP2pSettingMap.put(TYPE_WIFI_P2P_STATIC_IP_INFO, wifiP2pSetting.getInt(TYPE_WIFI_P2P_STATIC_IP_INFO.getName()));
                            }
                            commSettings.put(AppCommTypeEnum.COMM_TYPE_WIFI_P2P,wifiP2pSettingMap);
                        }
                    }
                    if(jsonSetting.has(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP.getName())) {
                        JSONObject wifiSoftSetting = (JSONObject) jsonSetting.get(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP.getName());
                        if (wifiSoftSetting!=null){
                            EnumMap<AppCommSubTypeEnum, Object> wifiSoftSettingMap = new EnumMap<>(AppCommSubTypeEnum.class);
                            wifiSoftSettingMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR, (String) wifiSoftSetting.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR.getName()));
                            wifiSoftSettingMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR, (String) wifiSoftSetting.get(TYPE_WIFI_SOFTAP_IPV4_ADDR.getName()));
                            wifiSoftSettingMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV6_ADDR, (String) wifiSoftSetting.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV6_ADDR.getName()));
                            // The softap channel list must be a JSON array. A missing key throws
                            // JSONException, and a value of another type throws
                            // ClassCastException.
                            JSONArray channelArray = (JSONArray) wifiSoftSetting.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL.getName());
                            int[] softapChannels=null;
                            // The array is sized from the JSON array. For example, [1,6,11]
                            // becomes int[]{1,6,11}, and [] becomes a zero-length array rather
                            // than null.
                            softapChannels = new int[channelArray.length()];
                            for(int i=0; i<channelArray.length(); i++){
                                // getInt throws JSONException if an element is not numeric, which
                                // fails the whole parse.
                                softapChannels[i]=channelArray.getInt(i);
                            }
                            wifiSoftSettingMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, softapChannels);
                            wifiSoftSettingMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G, (Boolean) wifiSoftSetting.get(TYPE_WIFI_SOFTAP_5G.getName()));
                            wifiSoftSettingMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS, (Boolean) wifiSoftSetting.get(TYPE_WIFI_SOFTAP_DBS.getName()));
                            wifiSoftSettingMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID, (String) wifiSoftSetting.get(TYPE_WIFI_SOFTAP_SSID.getName()));
                            wifiSoftSettingMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD, (String) wifiSoftSetting.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD.getName()));
                            commSettings.put(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP,wifiSoftSettingMap);
                        }
                    }
                    // Built only after every present comm type has decoded completely, so partial
                    // results are never returned.
                    settings = new AppSettings(appPrivSetting, commSettings);
                } catch (JSONException | ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
        return settings;
    }

    /**
     * Walks the repeated connection settings and builds one sub-map per recognised comm type. If
     * the same type appears twice, the later entry replaces the earlier one in the EnumMap.
     * Protobuf getters return defaults for unset fields (empty string, false, 0), so most sub-keys
     * are always present, unlike the JSON path, where a missing key fails. Any exception yields
     * null.
     */
    public static AppSettings fromProto(ConnectionProto.AppSuppSetting protoSettings) {
        try {
            EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum,Object>> commSettings = new EnumMap<>(AppCommTypeEnum.class);
            // Without a connSettings message, the result has an empty commSettings map but still
            // carries the private setting.
            if(protoSettings.hasConnSettings()){
                int len = protoSettings.getConnSettings().getConnSettingsCount();
                for(int i=0; i<len; i++){
                    AppConnSetting connSetting = protoSettings.getConnSettings().getConnSettings(i);
                    // A comm type that matches none of the four branches below is skipped
                    // silently.
                    AppCommTypeEnum commType = AppCommTypeEnum.fromCommTypeProto(connSetting.getCommType());
                    if(commType == AppCommTypeEnum.COMM_TYPE_BT){
                        EnumMap<AppCommSubTypeEnum,Object> subCommTypeMap = new EnumMap<>(AppCommSubTypeEnum.class);
                        AppCommSubTypeBt commSubTypeBt = connSetting.getBtSetting();
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_BT_BDADDR,commSubTypeBt.getBdAddr());
                        commSettings.put(AppCommTypeEnum.COMM_TYPE_BT,subCommTypeMap);
                    }else if(commType == AppCommTypeEnum.COMM_TYPE_IP){
                        EnumMap<AppCommSubTypeEnum,Object> subCommTypeMap = new EnumMap<>(AppCommSubTypeEnum.class);
                        AppCommSubTypeIp commSubTypeIp = connSetting.getIpSetting();
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_IP_MAC_ADDR,commSubTypeIp.getMacAddr());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR,commSubTypeIp.getIpv4Addr());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_IP_IPV6_ADDR,commSubTypeIp.getIpv6Addr());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_IP_AP_MAC_ADDR,commSubTypeIp.getApMacAddr());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_IP_AP_SSID,commSubTypeIp.getApSsid());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_IP_AP_PWD,commSubTypeIp.getApPwd());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_IP_TDLS,commSubTypeIp.getTdls());
                        commSettings.put(AppCommTypeEnum.COMM_TYPE_IP,subCommTypeMap);
                    }else if(commType == AppCommTypeEnum.COMM_TYPE_WIFI_P2P){
                        EnumMap<AppCommSubTypeEnum,Object> subCommTypeMap = new EnumMap<>(AppCommSubTypeEnum.class);
                        AppCommSubTypeP2p commSubTypeP2P = connSetting.getP2PSetting();
                        // The proto field GcMacAddr fills TYPE_WIFI_P2P_MAC_ADDR; toBytes maps it
                        // back to the same field.
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR,commSubTypeP2P.getGcMacAddr());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR,commSubTypeP2P.getIpv4Addr());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV6_ADDR,commSubTypeP2P.getIpv6Addr());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL,commSubTypeP2P.getChannel());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G,commSubTypeP2P.getIs5G());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS,commSubTypeP2P.getDbs());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR,commSubTypeP2P.getGoMacAddr());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID,commSubTypeP2P.getSsid());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD,commSubTypeP2P.getPwd());
                        // Always stored, so an unset upgrade flag comes back as false.
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_PROCESS_UPGRADE,commSubTypeP2P.getIsUpgrade());
                        // A oneof case number of 0 means no member is set. IS_GO is therefore
                        // stored only when the sender set it, which keeps "unset" apart from
                        // false.
                        if(commSubTypeP2P.getIsGoOneofCase().getNumber() != 0){
                            subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO,commSubTypeP2P.getIsGo());
                        }
                        // Same presence check for the effective period, stored as a Long, matching
                        // the JSON path's getLong.
                        if(commSubTypeP2P.getPeriodOneofCase().getNumber()!=0){
                            subCommTypeMap.put(TYPE_WIFI_P2P_EFFECTIVE_PERIOD, commSubTypeP2P.getEffectivePeriod());
                        }
                        // Static IP info is kept only when nonzero, so a value of 0 and an absent
                        // field both leave the key out of the map.
                        if(commSubTypeP2P.getStaticIpInfo()!=0){
                            subCommTypeMap.put(TYPE_WIFI_P2P_STATIC_IP_INFO, commSubTypeP2P.getStaticIpInfo());
                        }
                        if(commSubTypeP2P.getStaticIpInfo()!=0) {
                            subCommTypeMap.put(TYPE_WIFI_P2P_STATIC_IP_INFO,commSubTypeP2P.getStaticIpInfo());
                        }
                        commSettings.put(AppCommTypeEnum.COMM_TYPE_WIFI_P2P,subCommTypeMap);
                    }else if(commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP){
                        EnumMap<AppCommSubTypeEnum,Object> subCommTypeMap = new EnumMap<>(AppCommSubTypeEnum.class);
                        AppCommSubTypeSoftap commSubTypeSoftap = connSetting.getSoftapSetting();
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR,commSubTypeSoftap.getMacAddr());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR,commSubTypeSoftap.getIpv4Addr());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV6_ADDR,commSubTypeSoftap.getIpv6Addr());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G,commSubTypeSoftap.getIs5G());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS,commSubTypeSoftap.getDbs());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID,commSubTypeSoftap.getSsid());
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD,commSubTypeSoftap.getPwd());
                        // The repeated channel field is copied into an int[]. Zero channels yields
                        // an empty array, which toBytes can encode without error.
                        int softApChannelCount = commSubTypeSoftap.getChannelCount();
                        int[] softApChannels=null;
                        softApChannels = new int[softApChannelCount];
                        for(int j=0; j<softApChannelCount; j++) {
                            softApChannels[j] = commSubTypeSoftap.getChannel(j);
                        }
                        subCommTypeMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, softApChannels);
                        commSettings.put(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP,subCommTypeMap);
                    }
                }
            }
            // An unset bytes field reads back as an empty ByteString, so this path gives an empty
            // array rather than null.
            return new AppSettings(protoSettings.getAppPrivSetting().toByteArray(), commSettings);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the bytes one comm type at a time. Each type is encoded inside its own try, so a null
     * value, a wrong boxed type or a failing setter drops only that type, and the other types
     * still go out. An empty array is returned only when the final assembly step itself throws.
     */
    public final byte[] toBytes(boolean isBleLink) {
        AppSettings appSettings = this;
        byte[] appPrivSetting = appSettings.appPrivSetting;
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum,Object>> commSettings = appSettings.commSettings;

        if(isBleLink){
            AppConnSettings.Builder settingsBuilder = AppConnSettings.newBuilder();
            // EnumMap iterates in enum declaration order, so the output order is the same for
            // equal input.
            Set<AppCommTypeEnum> commTypes = commSettings.keySet();
            for(AppCommTypeEnum commType: commTypes){
                AppConnSetting.Builder cppSettingBuilder = AppConnSetting.newBuilder();
                // The comm type is set first, so a type that matches none of the branches below
                // still produces an entry that carries only its commType.
                cppSettingBuilder.setCommType(AppCommTypeEnum.toCommTypeProto(commType));
                Map subTypeMap = commSettings.get(commType);
                try {
                    // Because this continue comes before addConnSettings, a null inner map emits
                    // nothing for that type.
                    if (subTypeMap == null) continue;
                    if (commType == AppCommTypeEnum.COMM_TYPE_BT){
                        // Protobuf builder setters reject null, so a missing address throws here
                        // and this comm type is skipped.
                        AppCommSubTypeBt.Builder btSettingBuilder = AppCommSubTypeBt.newBuilder().setBdAddr((String) subTypeMap.get(TYPE_BT_BDADDR));
                        cppSettingBuilder.setBtSetting(btSettingBuilder.build());
                    }else if(commType == AppCommTypeEnum.COMM_TYPE_IP){
                        // Every IP value is required. A null TDLS fails when it is unboxed, and a
                        // null string fails in its setter; either way the IP entry is dropped.
                        AppCommSubTypeIp.Builder ipSettingBuilder = AppCommSubTypeIp.newBuilder()
                                .setMacAddr((String) subTypeMap.get(AppCommSubTypeEnum.TYPE_IP_MAC_ADDR))
                                .setIpv4Addr((String) subTypeMap.get(AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR))
                                .setIpv6Addr((String) subTypeMap.get(AppCommSubTypeEnum.TYPE_IP_IPV6_ADDR))
                                .setApMacAddr((String) subTypeMap.get(AppCommSubTypeEnum.TYPE_IP_AP_MAC_ADDR))
                                .setApSsid((String) subTypeMap.get(AppCommSubTypeEnum.TYPE_IP_AP_SSID))
                                .setApPwd((String) subTypeMap.get(AppCommSubTypeEnum.TYPE_IP_AP_PWD))
                                .setTdls((Boolean) subTypeMap.get(AppCommSubTypeEnum.TYPE_IP_TDLS));
                        cppSettingBuilder.setIpSetting(ipSettingBuilder.build());
                    }else if(commType == AppCommTypeEnum.COMM_TYPE_WIFI_P2P){
                        // Channel must be an Integer and the flags Booleans. For example, a Long
                        // channel throws ClassCastException and drops the whole P2P entry.
                        AppCommSubTypeP2p.Builder p2PSettingBuilder = AppCommSubTypeP2p.newBuilder()
                                .setGcMacAddr((String) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR))
                                .setIpv4Addr((String) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR))
                                .setIpv6Addr((String) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV6_ADDR))
                                .setChannel((Integer) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL))
                                .setIs5G((Boolean) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G))
                                .setDbs((Boolean) subTypeMap.get(TYPE_WIFI_P2P_DBS))
                                .setGoMacAddr((String) subTypeMap.get(TYPE_WIFI_P2P_GO_MAC_ADDR))
                                .setSsid((String) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID))
                                .setPwd((String) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD));
                        // The optional P2P keys are set only when present, so absent values stay
                        // unset on the wire and fromProto can tell they were missing.
                        if(subTypeMap.get(TYPE_WIFI_P2P_IS_GO)!=null) {
                            p2PSettingBuilder.setIsGo((Boolean) subTypeMap.get(TYPE_WIFI_P2P_IS_GO));
                        }
                        if(subTypeMap.get(TYPE_WIFI_P2P_EFFECTIVE_PERIOD)!=null) {
                            p2PSettingBuilder.setEffectivePeriod((Long) subTypeMap.get(TYPE_WIFI_P2P_EFFECTIVE_PERIOD));
                        }
                        if(subTypeMap.get(TYPE_WIFI_P2P_STATIC_IP_INFO)!=null) {
                            p2PSettingBuilder.setStaticIpInfo((Integer) subTypeMap.get(TYPE_WIFI_P2P_STATIC_IP_INFO));
                        }
                        if(subTypeMap.get(TYPE_WIFI_P2P_PROCESS_UPGRADE)!=null) {
                            p2PSettingBuilder.setIsUpgrade((Boolean) subTypeMap.get(TYPE_WIFI_P2P_PROCESS_UPGRADE));
                        }
                        cppSettingBuilder.setP2PSetting(p2PSettingBuilder.build());
                    }else if(commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP){
                        AppCommSubTypeSoftap.Builder softApSettingBuilder = AppCommSubTypeSoftap.newBuilder()
                                .setMacAddr((String) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR))
                                .setIpv4Addr((String) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR))
                                .setIpv6Addr((String) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV6_ADDR))
                                .setIs5G((Boolean) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G))
                                .setDbs((Boolean) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS))
                                .setSsid((String) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID))
                                .setPwd((String) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD));
                        // The channel array is required; a null array throws in the loop and the
                        // softap entry is skipped.
                        int[] softapChannels = (int[])subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL);
                        for(int k=0; k<softapChannels.length; k++){
                            softApSettingBuilder.addChannel(softapChannels[k]);
                        }
                        // The access-point flag is optional and is written only when the map holds
                        // it.
                        if(subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_IS_AP)!=null) {
                            softApSettingBuilder.setIsAp((Boolean) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_IS_AP));
                        }
                        cppSettingBuilder.setSoftapSetting(softApSettingBuilder.build());
                    }
                    // Reached only if every cast and setter above succeeded for this type.
                    settingsBuilder.addConnSettings(cppSettingBuilder.build());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            try {
                // connSettings is always set, even with no entries, so the decoder's
                // hasConnSettings check is true for bytes produced here.
                AppSuppSetting.Builder daemonSettingBuilder = AppSuppSetting.newBuilder()
                        .setConnSettings(settingsBuilder.build());
                // copyFrom copies the array into an immutable ByteString, so later changes to the
                // field do not affect the output.
                if(appPrivSetting!=null) {
                    daemonSettingBuilder.setAppPrivSetting(ByteString.copyFrom(appPrivSetting));
                }
                return daemonSettingBuilder.build().toByteArray();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // Each comm type becomes a nested object under commType.getName(), the same key parse
            // looks up.
            Set<AppCommTypeEnum> commTypes = commSettings.keySet();
            JSONObject jsonSetting = new JSONObject();
            for (AppCommTypeEnum commType : commTypes) {
                // A fresh object per type keeps one type's sub-keys out of another's.
                JSONObject jsonSettingValues = new JSONObject();
                Map subTypeMap = commSettings.get(commType);
                try {
                    if (subTypeMap == null) continue;
                    // The sub-key names come from getName(), matching the names parse reads, so
                    // the two methods stay symmetric.
                    if (commType == AppCommTypeEnum.COMM_TYPE_BT)
                        jsonSettingValues.put(TYPE_BT_BDADDR.getName(), (String) subTypeMap.get(TYPE_BT_BDADDR));
                    if (commType == AppCommTypeEnum.COMM_TYPE_IP) {
                        jsonSettingValues.put(AppCommSubTypeEnum.TYPE_IP_MAC_ADDR.getName(), (String) subTypeMap.get(AppCommSubTypeEnum.TYPE_IP_MAC_ADDR));
                        jsonSettingValues.put(TYPE_IP_IPV4_ADDR.getName(), (String) subTypeMap.get(TYPE_IP_IPV4_ADDR));
                        jsonSettingValues.put(TYPE_IP_IPV6_ADDR.getName(), (String) subTypeMap.get(TYPE_IP_IPV6_ADDR));
                        jsonSettingValues.put(TYPE_IP_AP_MAC_ADDR.getName(), (String) subTypeMap.get(TYPE_IP_AP_MAC_ADDR));
                        jsonSettingValues.put(TYPE_IP_AP_SSID.getName(), (String) subTypeMap.get(TYPE_IP_AP_SSID));
                        jsonSettingValues.put(TYPE_IP_AP_PWD.getName(), (String) subTypeMap.get(TYPE_IP_AP_PWD));
                        // The primitive casts unbox the values. A null value throws
                        // NullPointerException, which this try does not catch (it catches only
                        // JSONException), so the exception leaves toBytes.
                        jsonSettingValues.put(TYPE_IP_TDLS.getName(), (boolean) subTypeMap.get(TYPE_IP_TDLS));
                    }
                    if (commType == AppCommTypeEnum.COMM_TYPE_WIFI_P2P) {
                        jsonSettingValues.put(TYPE_WIFI_P2P_MAC_ADDR.getName(), (String) subTypeMap.get(TYPE_WIFI_P2P_MAC_ADDR));
                        jsonSettingValues.put(TYPE_WIFI_P2P_IPV4_ADDR.getName(), (String) subTypeMap.get(TYPE_WIFI_P2P_IPV4_ADDR));
                        jsonSettingValues.put(TYPE_WIFI_P2P_IPV6_ADDR.getName(), (String) subTypeMap.get(TYPE_WIFI_P2P_IPV6_ADDR));
                        // The value must be an Integer, matching what parse stores for the
                        // channel.
                        jsonSettingValues.put(TYPE_WIFI_P2P_CHANNEL.getName(), (int) subTypeMap.get(TYPE_WIFI_P2P_CHANNEL));
                        jsonSettingValues.put(TYPE_WIFI_P2P_5G.getName(), (boolean) subTypeMap.get(TYPE_WIFI_P2P_5G));
                        jsonSettingValues.put(TYPE_WIFI_P2P_DBS.getName(), (boolean) subTypeMap.get(TYPE_WIFI_P2P_DBS));
                        jsonSettingValues.put(TYPE_WIFI_P2P_GO_MAC_ADDR.getName(), (String) subTypeMap.get(TYPE_WIFI_P2P_GO_MAC_ADDR));
                        jsonSettingValues.put(TYPE_WIFI_P2P_SSID.getName(), (String) subTypeMap.get(TYPE_WIFI_P2P_SSID));
                        jsonSettingValues.put(TYPE_WIFI_P2P_PWD.getName(), (String) subTypeMap.get(TYPE_WIFI_P2P_PWD));
                        // The optional P2P keys are written only when present, matching the has()
                        // guards in parse.
                        if (subTypeMap.get(TYPE_WIFI_P2P_IS_GO) != null) {
                            jsonSettingValues.put(TYPE_WIFI_P2P_IS_GO.getName(), (boolean) subTypeMap.get(TYPE_WIFI_P2P_IS_GO));
                        } if (subTypeMap.get(TYPE_WIFI_P2P_EFFECTIVE_PERIOD) != null) {
                            jsonSettingValues.put(TYPE_WIFI_P2P_EFFECTIVE_PERIOD.getName(), (long) subTypeMap.get(TYPE_WIFI_P2P_EFFECTIVE_PERIOD));
                        }
                        if (subTypeMap.get(TYPE_WIFI_P2P_STATIC_IP_INFO) != null) {
                            jsonSettingValues.put(TYPE_WIFI_P2P_STATIC_IP_INFO.getName(), (int) subTypeMap.get(TYPE_WIFI_P2P_STATIC_IP_INFO));
                        }
                    }
                    if (commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
                        jsonSettingValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR.getName(), (String) subTypeMap.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR));
                        jsonSettingValues.put(TYPE_WIFI_SOFTAP_IPV4_ADDR.getName(), (String) subTypeMap.get(TYPE_WIFI_SOFTAP_IPV4_ADDR));
                        jsonSettingValues.put(TYPE_WIFI_SOFTAP_IPV6_ADDR.getName(), (String) subTypeMap.get(TYPE_WIFI_SOFTAP_IPV6_ADDR));
                        // For example, int[]{1,6,11} becomes [1,6,11]. The index form of put fills
                        // each position in order, and a null array throws before anything is
                        // added.
                        JSONArray channelArray = new JSONArray();
                        int[] softapChannels=null;
                        softapChannels = (int[]) subTypeMap.get(TYPE_WIFI_SOFTAP_CHANNEL);
                        for(int i=0; i<softapChannels.length; i++){
                            channelArray.put(i, softapChannels[i]);
                        }
                        jsonSettingValues.put(TYPE_WIFI_SOFTAP_CHANNEL.getName(), channelArray);
                        jsonSettingValues.put(TYPE_WIFI_SOFTAP_5G.getName(), (boolean) subTypeMap.get(TYPE_WIFI_SOFTAP_5G));
                        jsonSettingValues.put(TYPE_WIFI_SOFTAP_DBS.getName(), (boolean) subTypeMap.get(TYPE_WIFI_SOFTAP_DBS));
                        jsonSettingValues.put(TYPE_WIFI_SOFTAP_SSID.getName(), (String) subTypeMap.get(TYPE_WIFI_SOFTAP_SSID));
                        jsonSettingValues.put(TYPE_WIFI_SOFTAP_PWD.getName(), (String) subTypeMap.get(TYPE_WIFI_SOFTAP_PWD));
                    }
                    // Added only after all values were written; a JSONException earlier in this
                    // block leaves the type out of the output.
                    jsonSetting.put(commType.getName(), jsonSettingValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // The private setting is written as a UTF-8 string, the form parse turns back into
                // bytes.
                if (appPrivSetting != null) {
                    jsonSetting.put("appPrivSetting", new String(appPrivSetting, Charset.forName("utf-8")));
                }
                // Encoded with the platform default charset, the same charset parse uses to
                // rebuild the string.
                return jsonSetting.toString().getBytes();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached only when the final encoding step throws in either mode.
        return new byte[0];
    }
}
