/*
 * Defines a common five-value Wi-Fi state scale from 0 to 4 and maps two raw code ranges onto it:
 * hotspot codes 10 to 13 and slave codes 14 to 17. ConvertWifiApState and ConvertWifiSlaveState
 * each map their four known codes to disabling, disabled, enabling and enabled in that order.
 * Every other value goes to WIFI_STATE_UNKNOWN. The IntDef annotations have source retention and
 * serve only lint checks.
 */
package com.xiaomi.continuity.systemmonitor.networkhelper;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NetworkState {
    public static final int WIFI_STATE_DISABLING = 0;
    public static final int WIFI_STATE_DISABLED = 1;
    public static final int WIFI_STATE_ENABLING = 2;
    public static final int WIFI_STATE_ENABLED = 3;
    public static final int WIFI_STATE_UNKNOWN = 4;

    /**
     * Raw AP codes as ConvertWifiApState receives them; the AP unknown constant shares the value 4
     * with WIFI_STATE_UNKNOWN instead of continuing the range.
     */
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_UNKNOWN = 4;

    /**
     * Slave codes sit directly after the AP range at 14 to 17, and their unknown constant is also
     * 4.
     */
    public static final int WIFI_SLAVE_STATE_DISABLING = 14;
    public static final int WIFI_SLAVE_STATE_DISABLED = 15;
    public static final int WIFI_SLAVE_STATE_ENABLING = 16;
    public static final int WIFI_SLAVE_STATE_ENABLED = 17;
    public static final int WIFI_SLAVE_STATE_UNKNOWN = 4;

    @IntDef({
        WIFI_STATE_DISABLING,
        WIFI_STATE_DISABLED,
        WIFI_STATE_ENABLING,
        WIFI_STATE_ENABLED,
        WIFI_STATE_UNKNOWN
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface WifiState {
    }

    @IntDef({
        WIFI_AP_STATE_DISABLING,
        WIFI_AP_STATE_DISABLED,
        WIFI_AP_STATE_ENABLING,
        WIFI_AP_STATE_ENABLED,
        WIFI_STATE_UNKNOWN
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface WifiApState {
    }

    @IntDef({
        WIFI_SLAVE_STATE_DISABLING,
        WIFI_SLAVE_STATE_DISABLED,
        WIFI_SLAVE_STATE_ENABLING,
        WIFI_SLAVE_STATE_ENABLED,
        WIFI_STATE_UNKNOWN
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface WifiSlaveState {
    }

    /**
     * Example: 16 returns WIFI_STATE_ENABLING (2), while 13, an AP code, falls to the default and
     * returns 4.
     */
    public static int ConvertWifiSlaveState(int androidState) {
        switch (androidState) {
            case WIFI_SLAVE_STATE_DISABLING:
                return WIFI_STATE_DISABLING;

            case WIFI_SLAVE_STATE_DISABLED:
                return WIFI_STATE_DISABLED;

            case WIFI_SLAVE_STATE_ENABLING:
                return WIFI_STATE_ENABLING;

            case WIFI_SLAVE_STATE_ENABLED:
                return WIFI_STATE_ENABLED;

            default:
                return WIFI_STATE_UNKNOWN;
        }
    }

    /**
     * Example: 11 returns WIFI_STATE_DISABLED (1), and 4 or any code outside 10 to 13 returns
     * WIFI_STATE_UNKNOWN.
     */
    public static int ConvertWifiApState(int androidState) {
        switch (androidState) {
            case WIFI_AP_STATE_DISABLING:
                return WIFI_STATE_DISABLING;

            case WIFI_AP_STATE_DISABLED:
                return WIFI_STATE_DISABLED;

            case WIFI_AP_STATE_ENABLING:
                return WIFI_STATE_ENABLING;

            case WIFI_AP_STATE_ENABLED:
                return WIFI_STATE_ENABLED;

            default:
                return WIFI_STATE_UNKNOWN;
        }
    }
}
