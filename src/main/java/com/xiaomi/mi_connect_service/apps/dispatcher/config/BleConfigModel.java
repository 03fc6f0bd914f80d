/*
 * Gson target for the BLE relay JSON: top-level data, extra and version, with each data item
 * giving RSSI thresholds and unsupported versions for one phoneModel and soundBoxPdid pair.
 */
package com.xiaomi.mi_connect_service.apps.dispatcher.config;

import java.util.List;

class BleConfigModel {
    List<BleConfigItem> data;
    String extra;
    String version;

    public BleConfigModel() {
    }

    public static class BleConfigItem {
        public String extra;
        public int farRssi;
        public int nearRssi;
        public String phoneModel;
        public String soundBoxPdid;
        public List<String> unsupportedVersions;
    }
}
