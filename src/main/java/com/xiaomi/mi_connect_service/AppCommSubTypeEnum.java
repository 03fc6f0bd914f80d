/*
 * Labels for the kinds of address or capability data exchanged for each transport. The groups
 * cover Bluetooth, IP, Wi-Fi P2P, soft AP and WLAN. getName gives each constant's string key,
 * which mostly equals the constant name without its TYPE_ prefix.
 */
package com.xiaomi.mi_connect_service;

public enum AppCommSubTypeEnum {
    TYPE_BT_BDADDR("BT_BDADDR"),//bdaddr

    TYPE_IP_MAC_ADDR("IP_MAC_ADDR"),// MAC
    TYPE_IP_IPV4_ADDR("IP_IPV4_ADDR"),// IPV4地址
    TYPE_IP_IPV6_ADDR("IP_IPV6_ADDR"),// IPV6地址

    TYPE_IP_AP_MAC_ADDR("IP_AP_MAC_ADDR"),// AP MAC
    TYPE_IP_AP_SSID("IP_AP_SSID"),// AP SSID
    TYPE_IP_AP_PWD("IP_AP_PWD"),// AP PWD
    TYPE_IP_TDLS("IP_TDLS"),// TDLS能力

    TYPE_WIFI_P2P_MAC_ADDR("WIFI_P2P_MAC_ADDR"),// Wi-Fi P2P MAC 地址
    TYPE_WIFI_P2P_IPV4_ADDR("WIFI_P2P_IPV4_ADDR"),
    TYPE_WIFI_P2P_IPV6_ADDR("WIFI_P2P_IPV6_ADDR"),
    TYPE_WIFI_P2P_CHANNEL("WIFI_P2P_CHANNEL"),//wifi channel
    TYPE_WIFI_P2P_5G("WIFI_P2P_5G"),//wifi 5G能力
    TYPE_WIFI_P2P_DBS("WIFI_P2P_DBS"),//wifi DBS能力
    TYPE_WIFI_P2P_GO_MAC_ADDR("WIFI_P2P_GO_MAC_ADDR"),
    TYPE_WIFI_P2P_SSID("WIFI_P2P_SSID"),
    TYPE_WIFI_P2P_PWD("WIFI_P2P_PWD"),
    TYPE_WIFI_P2P_IS_GO("WIFI_P2P_IS_GO"),// wifi 是否为GO
    TYPE_WIFI_P2P_STATIC_IP_INFO("WIFI_P2P_STATIC_IP_INFO"),// wifi静态IP信息
    TYPE_WIFI_P2P_EFFECTIVE_PERIOD("WIFI_P2P_EFFECTIVE_PERIOD"),
    /**
     * Unlike the other constants, this key keeps the TYPE_ prefix, so code that matches keys must
     * use "TYPE_WIFI_P2P_PROCESS_UPGRADE" exactly.
     */
    TYPE_WIFI_P2P_PROCESS_UPGRADE("TYPE_WIFI_P2P_PROCESS_UPGRADE"),

    TYPE_WIFI_SOFTAP_MAC_ADDR("WIFI_SOFTAP_MAC_ADDR"),
    TYPE_WIFI_SOFTAP_IPV4_ADDR("WIFI_SOFTAP_IPV4_ADDR"),
    TYPE_WIFI_SOFTAP_IPV6_ADDR("WIFI_SOFTAP_IPV6_ADDR"),
    TYPE_WIFI_SOFTAP_CHANNEL("WIFI_SOFTAP_CHANNEL"),
    TYPE_WIFI_SOFTAP_5G("WIFI_SOFTAP_5G"),//wifi 5G能力
    TYPE_WIFI_SOFTAP_DBS("WIFI_SOFTAP_DBS"),//wifi DBS能力
    TYPE_WIFI_SOFTAP_SSID("WIFI_SOFTAP_SSID"),
    TYPE_WIFI_SOFTAP_PWD("WIFI_SOFTAP_PWD"),
    TYPE_WIFI_IS_AP("WIFI_IS_AP"),

    TYPE_WLAN_CHANNEL("WLAN_CHANNEL");

    private String name;

    private AppCommSubTypeEnum(String name) {
        this.name = name;
    }

    /**
     * Keys are matched as exact strings, so changing one changes what any stored or exchanged key
     * will match.
     */
    public String getName() {
        return name;
    }
}
