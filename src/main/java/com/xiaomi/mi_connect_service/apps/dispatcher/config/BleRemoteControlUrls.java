/*
 * Picks the BLE relay config download URL for the device's server region: a static block fills a
 * release map and a debug map keyed by country code, and getUrl reads the country from
 * ServerBeanProvider and looks it up.
 */
package com.xiaomi.mi_connect_service.apps.dispatcher.config;

import android.content.Context;

import com.xiaomi.smarthome.frame.server_compact.ServerBean;

import java.util.HashMap;
import java.util.Map;

import server.ServerBeanProvider;

public class BleRemoteControlUrls {
    private static final String CN_URL = "https://cdn.config.example/release/ble_relay/ble_relay_config.json?GalaxyAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=9223372036854775807&Signature=YOUR_SIGNATURE";
    private static final String CN_URL_DEBUG = "https://storage.config.example/debug/ble_relay/ble_relay_config.json?GalaxyAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=9223372036854775807&Signature=YOUR_DEBUG_SIGNATURE";
    private static final Map<String, String> URL_MAP = new HashMap<>();
    private static final Map<String, String> URL_MAP_DEBUG = new HashMap<>();
    static {
        URL_MAP.put("cn", CN_URL);
        URL_MAP_DEBUG.put("cn", CN_URL_DEBUG);
    }
    /**
     * A beta request uses the debug map, otherwise the release map; any country other than "cn"
     * returns null.
     */
    public static String getUrl(Context context, boolean beta) {
        ServerBean serverBean = ServerBeanProvider.getServerBean(context);
        if (beta) {
            return URL_MAP_DEBUG.get(serverBean.country);
        }
        return URL_MAP.get(serverBean.country);
    }

}
