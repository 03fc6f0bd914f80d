/*
 * Translates integer channel type codes into readable names; codes 1 to 11 each have a name and
 * every other value gives NONE.
 */
package com.xiaomi.mi_connect_service.app_interceptor.level_connection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ChannelType {

    /**
     * Source-retained marker with no members, so nothing of it reaches class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelTypeValue {
    }

    public static String toName(int i) {
        // Example: 7 yields P2P_GO, while 0 or 12 reach the default branch.
        switch (i) {
            case 1:
                return "P2P_GC";
            case 2:
                return "SOFT_AP_STA";
            case 3:
                return "BT_RF";
            case 4:
                return "IP";
            case 5:
                return "SOFT_AP_AP";
            case 6:
                return "BLE";
            case 7:
                return "P2P_GO";
            case 8:
                return "BT_GATT";
            case 9:
                return "P2P_GO_CLIENT";
            case 10:
                return "SOFTAP_STATION_CLIENT";
            case 11:
                return "BT_RF_OPTIMIZE";
            default:
                return "NONE";
        }
    }
}
