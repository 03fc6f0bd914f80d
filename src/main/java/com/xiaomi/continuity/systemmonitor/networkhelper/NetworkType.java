/*
 * Sorts a Wi-Fi frequency in MHz into a none, 2.4 GHz or 5 GHz band code; the 5 GHz code is 2, a
 * separate bit from the 2.4 GHz code 1.
 */
package com.xiaomi.continuity.systemmonitor.networkhelper;

import android.annotation.SuppressLint;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NetworkType {
    @IntDef({
        NetworkType.WIFI_NETWORK_TYPE_NONE,
        NetworkType.WIFI_NETWORK_TYPE_24G,
        NetworkType.WIFI_NETWORK_TYPE_5G
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetworkFreqType {
    }

    public static final int WIFI_NETWORK_TYPE_NONE = 0;
    public static final int WIFI_NETWORK_TYPE_24G = 1;
    @SuppressLint("ShiftFlags")
    public static final int WIFI_NETWORK_TYPE_5G = 1 << 1;

    public static final int WIFI_DEFAULT_FREQ_24G = 2450;
    public static final int WIFI_DEFAULT_FREQ_5G = 5500;

    @NetworkFreqType
    public static int getNetworkFreqType(int freq) {
        // Both range bounds are exclusive, and 2.4 GHz is tested first. Example: 2450 gives 1,
        // 5500 gives 2, and 2400 or 5900 gives 0.
        if (isWifi24G(freq)) {
            return WIFI_NETWORK_TYPE_24G;
        } else if (isWifi5G(freq)) {
            return WIFI_NETWORK_TYPE_5G;
        } else {
            return WIFI_NETWORK_TYPE_NONE;
        }
    }

    private static boolean isWifi24G(int freq) {
        return freq > 2400 && freq < 2500;
    }

    private static boolean isWifi5G(int freq) {
        return freq > 4900 && freq < 5900;
    }
}
