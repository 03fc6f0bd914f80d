/*
 * Converts a per-app connection setting between an in-memory record and two wire forms, a protobuf
 * AppCurrSetting message and a flat JSON object, with the isProto flag choosing the form in both
 * directions. The record holds a communication type, an enum-keyed map of type-specific values and
 * opaque app bytes, and the serializers read or write only the map keys used by the current type.
 * fromBytes either parses the protobuf and hands it to fromProto or walks the JSON keys itself,
 * while toBytes builds the matching structure from the map. Parsing failures yield null and caught
 * serialization errors yield an empty array, which fromBytes in turn maps back to null.
 */
package com.xiaomi.mi_connect_service;

import com.google.protobuf.ByteString;
import com.xiaomi.mi_connect_service.proto.ConnectionProto;

import java.nio.charset.Charset;
import java.util.EnumMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.ble3.Logger2;
import app.ble3.MapValueUtils;

/**
 * Mutable holder with public fields and no validation; both serializers assume commType and
 * subTypeValues agree, since each branch casts the map values to fixed types.
 */
public final class AppSettingRecord {
    /**
     * Opaque app-specific bytes. JSON stores them as a UTF-8 string and proto stores them as a
     * bytes field; after fromProto this is always a non-null array, empty when the field was
     * unset.
     */
    public byte[] appPrivSetting;
    /**
     * Selects which group of subtype keys the serializers use; null or a value outside the four
     * handled types gives a record with no type-specific fields on the wire.
     */
    public AppCommTypeEnum commType;
    /**
     * Values are String for addresses, SSIDs and passwords, Boolean for flags, Integer for
     * channels and static IP info, and Long for the effective period; the casts in toBytes rely on
     * these types. TYPE_WLAN_CHANNEL is carried only in the proto form.
     */
    public EnumMap<AppCommSubTypeEnum, Object> subTypeValues;

    /**
     * Empty record; toBytes(false) on it yields an object with no keys, which fromBytes(data,
     * false) rejects because commType is missing.
     */
    public AppSettingRecord() {
        this.appPrivSetting = null;
        this.commType = null;
        this.subTypeValues = null;
    }

    /**
     * Stores the given references as they are, so the caller's map and array stay shared with this
     * record and later changes to them show up in serialization.
     */
    public AppSettingRecord(byte[] appPrivSetting, AppCommTypeEnum commType, EnumMap<AppCommSubTypeEnum, Object> subTypeValues) {
        this.appPrivSetting = appPrivSetting;
        this.commType = commType;
        this.subTypeValues = subTypeValues;
    }

    /**
     * Returns null for null or empty input, so the empty array that toBytes returns on error reads
     * back as null. With isProto the bytes are parsed as AppCurrSetting and converted by
     * fromProto; otherwise they are decoded as a JSON object whose commType key is required.
     */
    public static AppSettingRecord fromBytes(byte[] data, boolean isProto) {
        AppSettingRecord appCurrSetting = null;
        if (data == null || data.length <= 0) {
            Logger2.d("AppCurrSetting", "fromBytes, bytes is null");
            return null;
        } else if (isProto) {
            try {
                // parseFrom throws on malformed input, and fromProto catches its own errors and
                // can also return null.
                return fromProto(ConnectionProto.AppCurrSetting.parseFrom(data));
            } catch (Exception e) {
                Logger2.d("AppCurrSetting",
                        "parseByProto error:" + e.getMessage());
                // appCurrSetting is still null here, so a parse error returns null.
                return appCurrSetting;
            }
        } else {
            try {
                // Decodes with the platform default charset, matching toBytes, which encodes with
                // getBytes() and no charset.
                JSONObject jsonNew = new JSONObject(new String(data));
                // get throws JSONException when commType is absent and the cast throws
                // ClassCastException when it is not a string; both end in the catch with a null
                // result.
                AppCommTypeEnum commType = AppCommTypeEnum.fromString((String) jsonNew.get("commType"));
                byte[] appPrivSetting = null;
                // appPrivSetting is optional; when present, its string is encoded as UTF-8, the
                // same charset toBytes uses to turn the bytes into that string.
                if (jsonNew.has("appPrivSetting")) {
                    String appSetting = (String) jsonNew.get("appPrivSetting");
                    if (appSetting != null) {
                        appPrivSetting = appSetting.getBytes(Charset.forName("utf-8"));
                    }
                }
                // Filled only by the branch that matches commType; for any other type the record
                // carries an empty map.
                EnumMap<AppCommSubTypeEnum, Object> subTypeValues = new EnumMap(AppCommSubTypeEnum.class);
                // Each key read with get is mandatory for its type: a missing key throws and the
                // whole parse returns null.
                if (commType == AppCommTypeEnum.COMM_TYPE_BT) {
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_BT_BDADDR, (String) jsonNew.get(AppCommSubTypeEnum.TYPE_BT_BDADDR.getName()));
                }
                // All seven IP keys are mandatory, TDLS included, and TDLS must be a JSON boolean,
                // while toBytes writes TDLS only when the map has the key.
                if (commType == AppCommTypeEnum.COMM_TYPE_IP) {
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_IP_MAC_ADDR, (String) jsonNew.get(AppCommSubTypeEnum.TYPE_IP_MAC_ADDR.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR, (String) jsonNew.get(AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_IP_IPV6_ADDR, (String) jsonNew.get(AppCommSubTypeEnum.TYPE_IP_IPV6_ADDR.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_IP_AP_MAC_ADDR, (String) jsonNew.get(AppCommSubTypeEnum.TYPE_IP_AP_MAC_ADDR.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_IP_AP_SSID, (String) jsonNew.get(AppCommSubTypeEnum.TYPE_IP_AP_SSID.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_IP_AP_PWD, (String) jsonNew.get(AppCommSubTypeEnum.TYPE_IP_AP_PWD.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_IP_TDLS, (Boolean) jsonNew.get(AppCommSubTypeEnum.TYPE_IP_TDLS.getName()));
                }
                // Nine P2P keys are mandatory; the group-owner flag, effective period and static
                // IP info are optional and are added only when present.
                if (commType == AppCommTypeEnum.COMM_TYPE_WIFI_P2P) {
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR, (String) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR, (String) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV6_ADDR, (String) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV6_ADDR.getName()));
                    // The cast needs the channel to have been parsed as Integer: 6 passes, but 6.0
                    // parses as Double and throws ClassCastException, which makes the result null.
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL, (Integer) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G, (Boolean) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS, (Boolean) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR, (String) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID, (String) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD, (String) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD.getName()));
                    // The optional flag is left out of the map when missing, so absence stays
                    // distinct from false.
                    if (jsonNew.has(AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO.getName())) {
                        subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO, (Boolean) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO.getName()));
                    }
                    if (jsonNew.has(AppCommSubTypeEnum.TYPE_WIFI_P2P_EFFECTIVE_PERIOD.getName())) {
                        // getLong coerces numeric and numeric-string values, unlike the direct
                        // casts above, so 3000 and "3000" both give Long 3000.
                        subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_EFFECTIVE_PERIOD, Long.valueOf(jsonNew.getLong(AppCommSubTypeEnum.TYPE_WIFI_P2P_EFFECTIVE_PERIOD.getName())));
                    }
                    if (jsonNew.has(AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO.getName())) {
                        // Uses getInt coercion, like the period above.
                        subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO,
                                Integer.valueOf(jsonNew.getInt(AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO.getName())));
                    }
                }
                // Eight softap keys are mandatory; the AP flag is the only optional one.
                if (commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR, (String) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR, (String) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV6_ADDR, (String) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV6_ADDR.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, (Integer) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G, (Boolean) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS, (Boolean) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID, (String) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID.getName()));
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD, (String) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD.getName()));
                    if (jsonNew.has(AppCommSubTypeEnum.TYPE_WIFI_IS_AP.getName())) {
                        subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_IS_AP, (Boolean) jsonNew.get(AppCommSubTypeEnum.TYPE_WIFI_IS_AP.getName()));
                    }
                }
                return new AppSettingRecord(appPrivSetting, commType, subTypeValues);
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
                return appCurrSetting;
            }
        }
    }

    /**
     * Maps the nested AppConnSetting into the enum map, reading the sub-message that matches
     * commType. Proto string getters return empty strings for unset fields, so every string key
     * added here gets a non-null value. Any exception is logged and yields null.
     */
    public static AppSettingRecord fromProto(ConnectionProto.AppCurrSetting proto) {
        try {
            // For a type outside the four branches the map stays empty and only the app bytes are
            // kept.
            AppCommTypeEnum commType = AppCommTypeEnum.fromCommTypeProto(proto.getConnSetting().getCommType());
            EnumMap<AppCommSubTypeEnum, Object> subTypeValues = new EnumMap(AppCommSubTypeEnum.class);
            ConnectionProto.AppConnSetting connSet = proto.getConnSetting();
            if (commType == AppCommTypeEnum.COMM_TYPE_BT) {
                subTypeValues.put(AppCommSubTypeEnum.TYPE_BT_BDADDR, connSet.getBtSetting().getBdAddr());
            } else if (commType == AppCommTypeEnum.COMM_TYPE_IP) {
                subTypeValues.put(AppCommSubTypeEnum.TYPE_IP_MAC_ADDR, connSet.getIpSetting().getMacAddr());
                subTypeValues.put(AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR, connSet.getIpSetting().getIpv4Addr());
                subTypeValues.put(AppCommSubTypeEnum.TYPE_IP_IPV6_ADDR, connSet.getIpSetting().getIpv6Addr());
                subTypeValues.put(AppCommSubTypeEnum.TYPE_IP_AP_MAC_ADDR, connSet.getIpSetting().getApMacAddr());
                subTypeValues.put(AppCommSubTypeEnum.TYPE_IP_AP_SSID, connSet.getIpSetting().getApSsid());
                subTypeValues.put(AppCommSubTypeEnum.TYPE_IP_AP_PWD, connSet.getIpSetting().getApPwd());
                subTypeValues.put(AppCommSubTypeEnum.TYPE_IP_TDLS, Boolean.valueOf(connSet.getIpSetting().getTdls()));
            } else if (commType == AppCommTypeEnum.COMM_TYPE_WIFI_P2P) {
                // The P2P MAC key is read from the gc MAC field, and toBytes writes it back to the
                // same field.
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR, connSet.getP2PSetting().getGcMacAddr());
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR, connSet.getP2PSetting().getIpv4Addr());
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV6_ADDR, connSet.getP2PSetting().getIpv6Addr());
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL, Integer.valueOf(connSet.getP2PSetting().getChannel()));
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G, Boolean.valueOf(connSet.getP2PSetting().getIs5G()));
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS, Boolean.valueOf(connSet.getP2PSetting().getDbs()));
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR, connSet.getP2PSetting().getGoMacAddr());
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID, connSet.getP2PSetting().getSsid());
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD, connSet.getP2PSetting().getPwd());
                // The WLAN channel is always copied for P2P, including the proto default 0 when
                // the sender left it unset.
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WLAN_CHANNEL, Integer.valueOf(connSet.getP2PSetting().getWlanChannel()));
                // Oneof case number 0 is the not-set case, so IS_GO enters the map only when the
                // sender set it, and an explicit false stays distinct from absence.
                if (connSet.getP2PSetting().getIsGoOneofCase().getNumber() != 0) {
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO, Boolean.valueOf(connSet.getP2PSetting().getIsGo()));
                }
                // Same presence test for the effective period: it is stored only when its oneof
                // was set.
                if (connSet.getP2PSetting().getPeriodOneofCase().getNumber() != 0) {
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_EFFECTIVE_PERIOD, Long.valueOf(connSet.getP2PSetting().getEffectivePeriod()));
                }
                // Static IP info has no presence tracking here, so 0 is treated as absent and is
                // never stored.
                if (connSet.getP2PSetting().getStaticIpInfo() != 0) {
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO, Integer.valueOf(connSet.getP2PSetting().getStaticIpInfo()));
                }
            } else if (commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR, connSet.getSoftapSetting().getMacAddr());
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR, connSet.getSoftapSetting().getIpv4Addr());
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV6_ADDR, connSet.getSoftapSetting().getIpv6Addr());
                // Only the first entry of the repeated channel list is kept. An empty list makes
                // getChannel(0) throw, and the catch turns the whole conversion into null.
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, Integer.valueOf(connSet.getSoftapSetting().getChannel(0)));
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G, Boolean.valueOf(connSet.getSoftapSetting().getIs5G()));
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS, Boolean.valueOf(connSet.getSoftapSetting().getDbs()));
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID, connSet.getSoftapSetting().getSsid());
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD, connSet.getSoftapSetting().getPwd());
                // As for P2P, the WLAN channel is copied unconditionally, defaulting to 0.
                subTypeValues.put(AppCommSubTypeEnum.TYPE_WLAN_CHANNEL, Integer.valueOf(connSet.getSoftapSetting().getWlanChannel()));
                // Stored only when the isAp oneof is set, as with the P2P group-owner flag.
                if (connSet.getSoftapSetting().getIsApOneofCase().getNumber() != 0) {
                    subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_IS_AP, Boolean.valueOf(connSet.getSoftapSetting().getIsAp()));
                }
            }
            // toByteArray on an unset bytes field gives an empty array, so appPrivSetting is never
            // null after this path.
            return new AppSettingRecord(proto.getAppPrivSetting().toByteArray(), commType, subTypeValues);
        } catch (Exception e) {
            Logger2.d("AppCurrSetting",
                    "transform error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Serializes in the form chosen by isProto and is the inverse of fromBytes. A value of the
     * wrong type or a missing mandatory value throws; the proto branch turns that into an empty
     * array, while the JSON branch catches only JSONException.
     */
    public final byte[] toBytes(boolean isProto) {
        if (isProto) {
            try {
                // commType is set even for types without a sub-message, so for those the type
                // alone is sent.
                ConnectionProto.AppConnSetting.Builder connSetBuilder = ConnectionProto.AppConnSetting.newBuilder().setCommType(AppCommTypeEnum.toCommTypeProto(this.commType));
                if (this.commType == AppCommTypeEnum.COMM_TYPE_BT) {
                    // The BD address is cast directly, and protobuf string setters reject null, so
                    // a missing address throws and the method returns an empty array.
                    ConnectionProto.AppCommSubTypeBt btSetting = ConnectionProto.AppCommSubTypeBt.newBuilder()
                            .setBdAddr((String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_BT_BDADDR)).build();
                    connSetBuilder.setBtSetting(btSetting);
                } else if (this.commType == AppCommTypeEnum.COMM_TYPE_IP) {
                    // Most strings go through MapValueUtils.getStringOrEmpty, while IPv6 and TDLS
                    // are set only when the lookup is non-null, leaving the proto defaults
                    // otherwise.
                    ConnectionProto.AppCommSubTypeIp.Builder ipSetBuilder = ConnectionProto.AppCommSubTypeIp.newBuilder()
                            .setMacAddr(MapValueUtils.getStringOrEmpty(this.subTypeValues, AppCommSubTypeEnum.TYPE_IP_MAC_ADDR)).setIpv4Addr(MapValueUtils.getStringOrEmpty(this.subTypeValues, AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR)).setApMacAddr(MapValueUtils.getStringOrEmpty(this.subTypeValues, AppCommSubTypeEnum.TYPE_IP_AP_MAC_ADDR)).setApSsid(MapValueUtils.getStringOrEmpty(this.subTypeValues, AppCommSubTypeEnum.TYPE_IP_AP_SSID)).setApPwd(MapValueUtils.getStringOrEmpty(this.subTypeValues, AppCommSubTypeEnum.TYPE_IP_AP_PWD));
                    String strV = MapValueUtils.getStringValue(this.subTypeValues, AppCommSubTypeEnum.TYPE_IP_IPV6_ADDR);
                    if (strV != null) {
                        ipSetBuilder.setIpv6Addr(strV);
                    }
                    Boolean tdls = MapValueUtils.getBoolean(this.subTypeValues, AppCommSubTypeEnum.TYPE_IP_TDLS);
                    if (tdls != null) {
                        ipSetBuilder.setTdls(tdls.booleanValue());
                    }
                    connSetBuilder.setIpSetting(ipSetBuilder.build());
                } else if (this.commType == AppCommTypeEnum.COMM_TYPE_WIFI_P2P) {
                    // gcMacAddr receives TYPE_WIFI_P2P_MAC_ADDR, mirroring the field fromProto
                    // reads it from.
                    ConnectionProto.AppCommSubTypeP2p.Builder p2pSetBuilder = ConnectionProto.AppCommSubTypeP2p.newBuilder().setGcMacAddr(MapValueUtils.getStringOrEmpty(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR)).setIpv4Addr(MapValueUtils.getStringOrEmpty(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR)).setGoMacAddr(MapValueUtils.getStringOrEmpty(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR)).setSsid(MapValueUtils.getStringOrEmpty(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID)).setPwd(MapValueUtils.getStringOrEmpty(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD));
                    String strV = MapValueUtils.getStringValue(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV6_ADDR);
                    if (strV != null) {
                        p2pSetBuilder.setIpv6Addr(strV);
                    }
                    // Numeric and flag values are set only when present because the builder
                    // setters take primitives, and unboxing null would throw.
                    Integer channel = MapValueUtils.getInteger(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL);
                    if (channel != null) {
                        p2pSetBuilder.setChannel(channel.intValue());
                    }
                    Boolean is5G = MapValueUtils.getBoolean(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_5G);
                    if (is5G != null) {
                        p2pSetBuilder.setIs5G(is5G.booleanValue());
                    }
                    Boolean dbs = MapValueUtils.getBoolean(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS);
                    if (dbs != null) {
                        p2pSetBuilder.setDbs(dbs.booleanValue());
                    }
                    // Setting isGo, even to false, selects its oneof case, so fromProto restores
                    // the key; leaving it unset keeps the key absent after a round trip.
                    Boolean isGo = MapValueUtils.getBoolean(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO);
                    if (isGo != null) {
                        p2pSetBuilder.setIsGo(isGo.booleanValue());
                    }
                    Integer wlanChannel = MapValueUtils.getInteger(this.subTypeValues, AppCommSubTypeEnum.TYPE_WLAN_CHANNEL);
                    if (wlanChannel != null) {
                        p2pSetBuilder.setWlanChannel(wlanChannel.intValue());
                    }
                    // The value must be a Long; an Integer stored under this key fails the cast
                    // and the method returns an empty array.
                    if (this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_EFFECTIVE_PERIOD) != null) {
                        p2pSetBuilder.setEffectivePeriod(((Long) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_EFFECTIVE_PERIOD)).longValue());
                    }
                    // A stored 0 is written but reads back as absent, since fromProto skips a zero
                    // static IP info.
                    if (this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO) != null) {
                        p2pSetBuilder.setStaticIpInfo(((Integer) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO)).intValue());
                    }
                    connSetBuilder.setP2PSetting(p2pSetBuilder.build());
                } else if (this.commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
                    ConnectionProto.AppCommSubTypeSoftap.Builder softapBuilder = ConnectionProto.AppCommSubTypeSoftap.newBuilder().setMacAddr(MapValueUtils.getStringOrEmpty(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR)).setIpv4Addr(MapValueUtils.getStringOrEmpty(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR)).setSsid(MapValueUtils.getStringOrEmpty(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID)).setPwd(MapValueUtils.getStringOrEmpty(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD));
                    String strV = MapValueUtils.getStringValue(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV6_ADDR);
                    if (strV != null) {
                        softapBuilder.setIpv6Addr(strV);
                    }
                    Integer channel = MapValueUtils.getInteger(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL);
                    if (channel != null) {
                        // The single stored channel becomes the only entry of the repeated list,
                        // which fromProto reads back at index 0; without it, fromProto fails on
                        // the empty list.
                        softapBuilder.addChannel(channel.intValue());
                    }
                    Integer wlanChannel = MapValueUtils.getInteger(this.subTypeValues, AppCommSubTypeEnum.TYPE_WLAN_CHANNEL);
                    if (wlanChannel != null) {
                        softapBuilder.setWlanChannel(wlanChannel.intValue());
                    }
                    Boolean is5G = MapValueUtils.getBoolean(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G);
                    if (is5G != null) {
                        softapBuilder.setIs5G(is5G.booleanValue());
                    }
                    Boolean dbs = MapValueUtils.getBoolean(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS);
                    if (dbs != null) {
                        softapBuilder.setDbs(dbs.booleanValue());
                    }
                    // As with isGo, setting the flag marks its oneof so that fromProto restores
                    // TYPE_WIFI_IS_AP.
                    Boolean isAp = MapValueUtils.getBoolean(this.subTypeValues, AppCommSubTypeEnum.TYPE_WIFI_IS_AP);
                    if (isAp != null) {
                        softapBuilder.setIsAp(isAp.booleanValue());
                    }
                    connSetBuilder.setSoftapSetting(softapBuilder.build());
                }
                // The type-specific sub-message sits inside AppConnSetting, which is wrapped in
                // AppCurrSetting together with the app bytes.
                ConnectionProto.AppCurrSetting.Builder settingBuilder = ConnectionProto.AppCurrSetting.newBuilder().setConnSetting(connSetBuilder.build());
                if (this.appPrivSetting != null) {
                    // copyFrom copies the array, so later changes to appPrivSetting do not alter
                    // the built message.
                    settingBuilder.setAppPrivSetting(ByteString.copyFrom(this.appPrivSetting));
                }
                return settingBuilder.build().toByteArray();
            } catch (Exception e) {
                Logger2.d("AppCurrSetting", "build proto error");
                e.printStackTrace();
                // An empty array is what fromBytes treats as no data, so a failed build reads back
                // as null.
                return new byte[0];
            }
        } else {
            try {
                // Flat object: subtype keys use AppCommSubTypeEnum names at the top level, next to
                // commType and appPrivSetting.
                JSONObject jobject = new JSONObject();
                if (this.commType == AppCommTypeEnum.COMM_TYPE_BT) {
                    // subTypeValues must be non-null for the four handled types; a null map throws
                    // NullPointerException, which this branch does not catch.
                    jobject.put(AppCommSubTypeEnum.TYPE_BT_BDADDR.getName(), (String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_BT_BDADDR));
                }
                if (this.commType == AppCommTypeEnum.COMM_TYPE_IP) {
                    jobject.put(AppCommSubTypeEnum.TYPE_IP_MAC_ADDR.getName(), (String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_IP_MAC_ADDR));
                    jobject.put(AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR.getName(), (String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR));
                    jobject.put(AppCommSubTypeEnum.TYPE_IP_IPV6_ADDR.getName(), (String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_IP_IPV6_ADDR));
                    jobject.put(AppCommSubTypeEnum.TYPE_IP_AP_MAC_ADDR.getName(), (String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_IP_AP_MAC_ADDR));
                    jobject.put(AppCommSubTypeEnum.TYPE_IP_AP_SSID.getName(), (String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_IP_AP_SSID));
                    jobject.put(AppCommSubTypeEnum.TYPE_IP_AP_PWD.getName(), (String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_IP_AP_PWD));
                    // containsKey guards unboxing only for absent keys, so any key that is present
                    // must hold a non-null value of the listed type.
                    if (this.subTypeValues.containsKey(AppCommSubTypeEnum.TYPE_IP_TDLS)) {
                        jobject.put(AppCommSubTypeEnum.TYPE_IP_TDLS.getName(), ((Boolean) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_IP_TDLS)).booleanValue());
                    }
                }
                if (this.commType == AppCommTypeEnum.COMM_TYPE_WIFI_P2P) {
                    jobject.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR.getName(), (String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR));
                    jobject.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR.getName(), (String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR));
                    jobject.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV6_ADDR.getName(), (String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV6_ADDR));
                    if (this.subTypeValues.containsKey(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL)) {
                        jobject.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL.getName(), ((Integer) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL)).intValue());
                    }
                    if (this.subTypeValues.containsKey(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G)) {
                        jobject.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G.getName(), ((Boolean) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G)).booleanValue());
                    }
                    if (this.subTypeValues.containsKey(AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS)) {
                        jobject.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS.getName(), ((Boolean) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS)).booleanValue());
                    }
                    jobject.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR.getName(), (String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR));
                    jobject.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID.getName(), (String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID));
                    jobject.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD.getName(), (String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD));
                    // These optional keys are checked with get instead, so a key mapped to null is
                    // skipped as if absent, matching the has checks in fromBytes.
                    if (this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO) != null) {
                        jobject.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO.getName(), ((Boolean) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO)).booleanValue());
                    }
                    if (this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_EFFECTIVE_PERIOD) != null) {
                        jobject.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_EFFECTIVE_PERIOD.getName(), ((Long) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_EFFECTIVE_PERIOD)).longValue());
                    }
                    if (this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO) != null) {
                        jobject.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO.getName(), ((Integer) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO)).intValue());
                    }
                }
                // The softap keys follow the P2P pattern: strings are written directly, numbers
                // and flags behind a presence check.
                if (this.commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
                    jobject.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR.getName(), (String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR));
                    jobject.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR.getName(), (String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR));
                    jobject.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV6_ADDR.getName(), (String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV6_ADDR));
                    if (this.subTypeValues.containsKey(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL)) {
                        jobject.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL.getName(), ((Integer) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL)).intValue());
                    }
                    if (this.subTypeValues.containsKey(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G)) {
                        jobject.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G.getName(), ((Boolean) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G)).booleanValue());
                    }
                    if (this.subTypeValues.containsKey(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS)) {
                        jobject.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS.getName(), ((Boolean) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS)).booleanValue());
                    }
                    jobject.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID.getName(), (String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID));
                    jobject.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD.getName(), (String) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD));
                    if (this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_IS_AP) != null) {
                        jobject.put(AppCommSubTypeEnum.TYPE_WIFI_IS_AP.getName(), ((Boolean) this.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_IS_AP)).booleanValue());
                    }
                }
                if (this.appPrivSetting != null) {
                    // The bytes become a UTF-8 string that fromBytes encodes back with UTF-8; byte
                    // sequences that are not valid UTF-8 are replaced during decoding and do not
                    // survive the round trip.
                    jobject.put("appPrivSetting", new String(this.appPrivSetting, Charset.forName("utf-8")));
                }
                // fromBytes requires this key, so a record with a null commType reads back as
                // null.
                if (this.commType != null) {
                    jobject.put("commType", this.commType.getName());
                }
                // Encoded with the platform default charset, matched by the plain new String(data)
                // in fromBytes.
                return jobject.toString().getBytes();
            } catch (JSONException e) {
                e.printStackTrace();
                // Same empty-array failure value as the proto branch, which fromBytes maps to
                // null.
                return new byte[0];
            }
        }
    }
}
