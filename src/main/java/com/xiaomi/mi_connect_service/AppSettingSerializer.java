/*
 * Serializes an app's connection settings into the bytes of one protobuf AppSetting message, which
 * pairs a supported setting with a current setting. serialize reads the holder's appSupSetting and
 * turns each comm type in its commSettings map into an AppConnSetting, filling a Bluetooth, IP,
 * Wi-Fi P2P or SoftAP sub-message from that type's EnumMap of values. It then builds one
 * AppConnSetting from appCurrSetting. Each half may also carry the app's private bytes. Both
 * fields must be non-null before the call, since each is dereferenced without a check.
 */
package com.xiaomi.mi_connect_service;

import com.google.protobuf.ByteString;
import com.xiaomi.mi_connect_service.proto.ConnectionProto;
import app.ble3.MapValueUtils;

import java.util.EnumMap;

/**
 * Holds the two inputs that serialize reads; it keeps no other state, and callers set both public
 * fields before calling serialize.
 */
public final class AppSettingSerializer {
    /**
     * Settings the app supports: a map from comm type to that type's sub-values, plus optional
     * private bytes; each non-null map entry is tried in turn.
     */
    public AppSettings appSupSetting;
    /**
     * The one setting in use now; its commType selects which sub-message the current half carries.
     */
    public AppSettingRecord appCurrSetting;

    public static byte[] serialize(AppSettingSerializer settingSerializer) {
        /**
         * 序列化配置信息
         */
        ConnectionProto.AppSuppSetting suppSetting;
        ConnectionProto.AppCurrSetting currSetting;
        AppSettings appSupSetting = settingSerializer.appSupSetting;
        // Collects one AppConnSetting per comm type that encodes without an exception, in the
        // order the map's keys iterate.
        ConnectionProto.AppConnSettings.Builder connsBuilder =
                ConnectionProto.AppConnSettings.newBuilder();
        for (AppCommTypeEnum commType : appSupSetting.commSettings.keySet()) {
            ConnectionProto.AppConnSetting.Builder connBuilder =
                    ConnectionProto.AppConnSetting.newBuilder()
                            .setCommType(AppCommTypeEnum.toCommTypeProto(commType));
            EnumMap<AppCommSubTypeEnum, Object> subValues =
                    appSupSetting.commSettings.get(commType);
            // A key mapped to null is skipped, so no entry is written for that comm type.
            if (subValues == null) {
                continue;
            }

            // Any exception while reading one comm type's values is printed, and only that comm
            // type is dropped while the others are still encoded. Such exceptions include a
            // ClassCastException from a value of the wrong type, a NullPointerException from
            // unboxing a missing int or boolean, and the NullPointerException that protobuf string
            // setters throw on null.
            try {
                if (commType == AppCommTypeEnum.COMM_TYPE_BT) {
                    ConnectionProto.AppCommSubTypeBt connSetting =
                            ConnectionProto.AppCommSubTypeBt.newBuilder()
                                    .setBdAddr((String) subValues.get(AppCommSubTypeEnum.TYPE_BT_BDADDR))
                                    .build();
                    connBuilder.setBtSetting(connSetting);
                } else if (commType == AppCommTypeEnum.COMM_TYPE_IP) {
                    // In this half every IP field is required: a missing string is rejected by its
                    // setter and a missing TDLS fails on unboxing, so either drops the whole IP
                    // entry through the catch.
                    ConnectionProto.AppCommSubTypeIp connSetting =
                            ConnectionProto.AppCommSubTypeIp.newBuilder()
                                    .setMacAddr((String) subValues.get(AppCommSubTypeEnum.TYPE_IP_MAC_ADDR))
                                    .setIpv4Addr((String) subValues.get(AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR))
                                    .setIpv6Addr((String) subValues.get(AppCommSubTypeEnum.TYPE_IP_IPV6_ADDR))
                                    .setApMacAddr((String) subValues.get(AppCommSubTypeEnum.TYPE_IP_AP_MAC_ADDR))
                                    .setApSsid((String) subValues.get(AppCommSubTypeEnum.TYPE_IP_AP_SSID))
                                    .setApPwd((String) subValues.get(AppCommSubTypeEnum.TYPE_IP_AP_PWD))
                                    .setTdls((Boolean) subValues.get(AppCommSubTypeEnum.TYPE_IP_TDLS))
                                    .build();
                    connBuilder.setIpSetting(connSetting);
                } else if (commType == AppCommTypeEnum.COMM_TYPE_WIFI_P2P) {
                    // Channel, 5G and DBS are unboxed directly, so they must be present; IS_GO and
                    // the effective period below are optional and set only when their map value is
                    // non-null.
                    ConnectionProto.AppCommSubTypeP2p.Builder p2pBuilder =
                            ConnectionProto.AppCommSubTypeP2p.newBuilder()
                                    .setGcMacAddr((String) subValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR))
                                    .setIpv4Addr((String) subValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR))
                                    .setIpv6Addr((String) subValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV6_ADDR))
                                    .setChannel((int) subValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL))
                                    .setIs5G((boolean) subValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G))
                                    .setDbs((boolean) subValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS))
                                    .setGoMacAddr((String) subValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR))
                                    .setSsid((String) subValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID))
                                    .setPwd((String) subValues.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD));
                    AppCommSubTypeEnum isgoEnum = AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO;
                    if (subValues.get(isgoEnum) != null) {
                        p2pBuilder.setIsGo((boolean) subValues.get(isgoEnum));
                    }
                    AppCommSubTypeEnum effPeriodEnum = AppCommSubTypeEnum.TYPE_WIFI_P2P_EFFECTIVE_PERIOD;
                    if (subValues.get(effPeriodEnum) != null) {
                        // A present value must be a Long, because casting an Object to long checks
                        // for Long; an Integer would throw and drop the P2P entry.
                        p2pBuilder.setEffectivePeriod((long) subValues.get(effPeriodEnum));
                    }
                    // Unlike the fields above, the static IP info goes through the helper and is
                    // set only when the helper returns non-null.
                    Integer staticIpInf = MapValueUtils.getInteger(subValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO);
                    if (staticIpInf != null) {
                        p2pBuilder.setStaticIpInfo(staticIpInf);
                    }
                    connBuilder.setP2PSetting(p2pBuilder.build());
                } else if (commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
                    ConnectionProto.AppCommSubTypeSoftap.Builder apBuilder =
                            ConnectionProto.AppCommSubTypeSoftap.newBuilder()
                                    .setMacAddr((String) subValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR))
                                    .setIpv4Addr((String) subValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR))
                                    .setIpv6Addr((String) subValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV6_ADDR))
                                    .setIs5G((boolean) subValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G))
                                    .setDbs((boolean) subValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS))
                                    .setSsid((String) subValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID))
                                    .setPwd((String) subValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD));
                    // SoftAP channels are stored as an int[], and each element becomes one
                    // repeated channel value in array order; for example, {36, 149} adds two
                    // channels. A missing array throws on its length and drops the SoftAP entry.
                    int[] channels = (int[]) subValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL);
                    for (int i = 0; i < channels.length; i++) {
                        apBuilder.addChannel(channels[i]);
                    }
                    AppCommSubTypeEnum isapEnum = AppCommSubTypeEnum.TYPE_WIFI_IS_AP;
                    if (subValues.get(isapEnum) != null) {
                        apBuilder.setIsAp((boolean) subValues.get(isapEnum));
                    }
                    connBuilder.setSoftapSetting(apBuilder.build());
                }
                // Reached only if nothing above threw; a comm type other than the four handled
                // ones still gets an entry that carries only its commType.
                connsBuilder.addConnSettings(connBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ConnectionProto.AppSuppSetting.Builder suppSettingBuilder =
                ConnectionProto.AppSuppSetting.newBuilder().setConnSettings(connsBuilder.build());
        if (appSupSetting.appPrivSetting != null) {
            // ByteString.copyFrom copies the array, so later changes to appPrivSetting do not
            // alter the built message.
            suppSettingBuilder.setAppPrivSetting(ByteString.copyFrom(appSupSetting.appPrivSetting));
        }
        suppSetting = suppSettingBuilder.build();

        /**
         * 执行序列化
         */
        AppSettingRecord appCurrSetting = settingSerializer.appCurrSetting;
        // The current half has no try/catch, so any exception here reaches the caller and no bytes
        // are returned.
        ConnectionProto.AppConnSetting.Builder connBuilder =
                ConnectionProto.AppConnSetting.newBuilder()
                        .setCommType(AppCommTypeEnum.toCommTypeProto(appCurrSetting.commType));
        EnumMap<AppCommSubTypeEnum, Object> subValues = appCurrSetting.subTypeValues;
        if (appCurrSetting.commType == AppCommTypeEnum.COMM_TYPE_BT) {
            ConnectionProto.AppCommSubTypeBt connSetting =
                    ConnectionProto.AppCommSubTypeBt.newBuilder()
                            .setBdAddr((String) subValues.get(AppCommSubTypeEnum.TYPE_BT_BDADDR))
                            .build();
            connBuilder.setBtSetting(connSetting);
        } else if (appCurrSetting.commType == AppCommTypeEnum.COMM_TYPE_IP) {
            // Strings here come through MapValueUtils helpers rather than direct casts; IPv6 and
            // TDLS are set only when their helper returns non-null, so an absent value leaves that
            // field unset.
            ConnectionProto.AppCommSubTypeIp.Builder connSettingBuilder =
                    ConnectionProto.AppCommSubTypeIp.newBuilder()
                            .setMacAddr(MapValueUtils.getStringOrEmpty(subValues, AppCommSubTypeEnum.TYPE_IP_MAC_ADDR))
                            .setIpv4Addr(MapValueUtils.getStringOrEmpty(subValues, AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR))
                            .setApMacAddr(MapValueUtils.getStringOrEmpty(subValues, AppCommSubTypeEnum.TYPE_IP_AP_MAC_ADDR))
                            .setApSsid(MapValueUtils.getStringOrEmpty(subValues, AppCommSubTypeEnum.TYPE_IP_AP_SSID))
                            .setApPwd(MapValueUtils.getStringOrEmpty(subValues, AppCommSubTypeEnum.TYPE_IP_AP_PWD));
            String ipv6 = MapValueUtils.getStringValue(subValues, AppCommSubTypeEnum.TYPE_IP_IPV6_ADDR);
            if (ipv6 != null) {
                connSettingBuilder.setIpv6Addr(ipv6);
            }
            Boolean tdls = MapValueUtils.getBoolean(subValues, AppCommSubTypeEnum.TYPE_IP_TDLS);
            if (tdls != null) {
                connSettingBuilder.setTdls(tdls);
            }

            connBuilder.setIpSetting(connSettingBuilder.build());
        } else if (appCurrSetting.commType == AppCommTypeEnum.COMM_TYPE_WIFI_P2P) {
            // The same lookup style applies to P2P: IPv6, channel, 5G, DBS, IS_GO and static IP
            // info are each set only when present.
            ConnectionProto.AppCommSubTypeP2p.Builder p2pBuilder =
                    ConnectionProto.AppCommSubTypeP2p.newBuilder()
                            .setGcMacAddr(MapValueUtils.getStringOrEmpty(subValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR))
                            .setIpv4Addr(MapValueUtils.getStringOrEmpty(subValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR))
                            .setGoMacAddr(MapValueUtils.getStringOrEmpty(subValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR))
                            .setSsid(MapValueUtils.getStringOrEmpty(subValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID))
                            .setPwd(MapValueUtils.getStringOrEmpty(subValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD));
            String ipv6 = MapValueUtils.getStringValue(subValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV6_ADDR);
            if (ipv6 != null) {
                p2pBuilder.setIpv6Addr(ipv6);
            }
            Integer channel = MapValueUtils.getInteger(subValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL);
            if (channel != null) {
                p2pBuilder.setChannel(channel);
            }
            Boolean is5g = MapValueUtils.getBoolean(subValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_5G);
            if (is5g != null) {
                p2pBuilder.setIs5G(is5g);
            }
            Boolean dbs = MapValueUtils.getBoolean(subValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS);
            if (dbs != null) {
                p2pBuilder.setDbs(dbs);
            }
            Boolean isgo = MapValueUtils.getBoolean(subValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO);
            if (isgo != null) {
                p2pBuilder.setIsGo(isgo);
            }
            AppCommSubTypeEnum effPeriodEnum = AppCommSubTypeEnum.TYPE_WIFI_P2P_EFFECTIVE_PERIOD;
            // The effective period still uses a direct cast, so a present value must be a Long or
            // the call throws.
            if (subValues.get(effPeriodEnum) != null) {
                p2pBuilder.setEffectivePeriod((long) subValues.get(effPeriodEnum));
            }
            Integer staticIpInf = MapValueUtils.getInteger(subValues, AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO);
            if (staticIpInf != null) {
                p2pBuilder.setStaticIpInfo(staticIpInf);
            }

            connBuilder.setP2PSetting(p2pBuilder.build());
        } else if (appCurrSetting.commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
            ConnectionProto.AppCommSubTypeSoftap.Builder settingBuilder =
                    ConnectionProto.AppCommSubTypeSoftap.newBuilder()
                            .setMacAddr(MapValueUtils.getStringOrEmpty(subValues, AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR))
                            .setIpv4Addr(MapValueUtils.getStringOrEmpty(subValues, AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR))
                            .setSsid(MapValueUtils.getStringOrEmpty(subValues, AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID))
                            .setPwd(MapValueUtils.getStringOrEmpty(subValues, AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD));
            String ipv6 = MapValueUtils.getStringValue(subValues, AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV6_ADDR);
            if (ipv6 != null) {
                settingBuilder.setIpv6Addr(ipv6);
            }
            // The SoftAP channel here is read as a single Integer and adds at most one channel
            // value, whereas the supported half expects an int[] of channels.
            Integer channel = MapValueUtils.getInteger(subValues, AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL);
            if (channel != null) {
                settingBuilder.addChannel(channel);
            }
            Boolean is5g = MapValueUtils.getBoolean(subValues, AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G);
            if (is5g != null) {
                settingBuilder.setIs5G(is5g);
            }
            Boolean dbs = MapValueUtils.getBoolean(subValues, AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS);
            if (dbs != null) {
                settingBuilder.setDbs(dbs);
            }
            // With a comm type other than the four handled ones, none of these branches run and
            // the current setting carries only its commType.
            Boolean isap = MapValueUtils.getBoolean(subValues, AppCommSubTypeEnum.TYPE_WIFI_IS_AP);
            if (isap != null) {
                settingBuilder.setIsAp(isap);
            }
            connBuilder.setSoftapSetting(settingBuilder.build());
        }
        // The current half wraps exactly one connection setting, plus the app's private bytes when
        // they are non-null; copyFrom copies them as above.
        ConnectionProto.AppCurrSetting.Builder currSettingBuilder =
                ConnectionProto.AppCurrSetting.newBuilder().setConnSetting(connBuilder.build());
        if (appCurrSetting.appPrivSetting != null) {
            currSettingBuilder.setAppPrivSetting(ByteString.copyFrom(appCurrSetting.appPrivSetting));
        }
        currSetting = currSettingBuilder.build();

        // Both halves go into a single AppSetting, and the returned array is its protobuf wire
        // encoding.
        ConnectionProto.AppSetting settings = ConnectionProto.AppSetting.newBuilder()
                .setSupSetting(suppSetting)
                .setCurSetting(currSetting)
                .build();
        return settings.toByteArray();
    }
}
