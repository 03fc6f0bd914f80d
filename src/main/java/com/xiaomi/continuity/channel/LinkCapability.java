/*
 * Reads and edits a bit set of link-capability flags stored as one int in a Bundle under a fixed
 * key. The setters OR bits in through addFlag, the deprecated boolean IPv6 setter can also clear
 * bits, and reset overwrites the whole value. Several setters add bits beyond the one their name
 * mentions, so the stored int can hold more flags than a caller asked for.
 */
package com.xiaomi.continuity.channel;

import android.os.Bundle;

import androidx.annotation.NonNull;

public class LinkCapability {
    public static final int CAP_FLAG_P2P_AP_ONLY = 16;
    public static final int CAP_FLAG_P2P_GO_ONLY = 8;
    public static final int CAP_FLAG_TRANS_ON_ANY_BAND = 4;
    @Deprecated
    public static final int CAP_FLAG_WIFI_AWARE_ONLY = 1;
    public static final int CAP_FLAG_WIFI_AWARE_PREFER = 2;
    public static final int CAP_FLAG_SUPPORT_IPV6 = 32;

    public static int getRawValue(@NonNull Bundle options) {
        int rawValue = options.getInt("CHANNEL_OPTIONAL_LINK_CAPABILITY_FLAGS", 0);
        // 34 is CAP_FLAG_SUPPORT_IPV6 | CAP_FLAG_WIFI_AWARE_PREFER, so when prefer is set without
        // IPv6, the IPv6 bit is added to the returned value only and is not stored. Examples: 2
        // gives 34, 6 gives 38, 34 stays 34, 0 stays 0.
        return (rawValue & 34) == CAP_FLAG_WIFI_AWARE_PREFER ? rawValue | CAP_FLAG_SUPPORT_IPV6 : rawValue;
    }

    public static boolean isWifiAwarePrefer(int value) {
        return (value & 2) > 0;
    }

    public static boolean isSupportIpV6(int value) {
        // True if either the IPv6 bit or the Wi-Fi Aware prefer bit is set, in line with
        // getRawValue, where prefer implies IPv6.
        return (value & 34) > 0;
    }

    public static void setSupportIpV6(@NonNull Bundle options) {
        addFlag(options, 32);
    }

    public static boolean isWifiAwarePrefer(@NonNull Bundle options) {
        return hasFlag(options, 2);
    }

    public static void setWifiAwarePrefer(@NonNull Bundle options) {
        // 38 sets prefer together with the IPv6 and any-band bits.
        addFlag(options, 38);
    }

    @Deprecated
    public static void setWifiAwareOnly(@NonNull Bundle options) {
        addFlag(options, 1);
    }

    @Deprecated
    public static boolean isWifiAwareOnly(@NonNull Bundle options) {
        return hasFlag(options, 1);
    }

    @Deprecated
    public static void setSupportIpV6(@NonNull Bundle options, boolean supportIpV6) {
        if (supportIpV6) {
            // 36 is IPv6 plus any-band, so clearing also removes an any-band bit that was set
            // separately.
            addFlag(options, 36);
        } else {
            removeFlag(options, 36);
        }
    }

    @Deprecated
    public static void setWifiAwarePrefer(@NonNull Bundle options, boolean wifiAwarePrefer) {
        // True adds 38 (IPv6, any-band, prefer); false only adds IPv6 and leaves an existing
        // prefer bit in place.
        addFlag(options, wifiAwarePrefer ? CAP_FLAG_SUPPORT_IPV6 | 6 : CAP_FLAG_SUPPORT_IPV6);
    }

    public static void setTransOnAnyBand(@NonNull Bundle options) {
        addFlag(options, 4);
    }

    public static void setP2pGoOnly(@NonNull Bundle options) {
        addFlag(options, 8);
    }

    public static void setP2pApOnly(@NonNull Bundle options) {
        addFlag(options, 16);
    }

    private static int addFlag(@NonNull Bundle options, int flag) {
        int capFlagSetting = options.getInt("CHANNEL_OPTIONAL_LINK_CAPABILITY_FLAGS", 0) | flag;
        options.putInt("CHANNEL_OPTIONAL_LINK_CAPABILITY_FLAGS", capFlagSetting);
        return capFlagSetting;
    }

    private static int removeFlag(@NonNull Bundle options, int flag) {
        int capFlagSetting = options.getInt("CHANNEL_OPTIONAL_LINK_CAPABILITY_FLAGS", 0) & (~flag);
        options.putInt("CHANNEL_OPTIONAL_LINK_CAPABILITY_FLAGS", capFlagSetting);
        return capFlagSetting;
    }

    private static boolean hasFlag(@NonNull Bundle options, int flag) {
        // Every bit of flag must be present, not just one of them.
        return (options.getInt("CHANNEL_OPTIONAL_LINK_CAPABILITY_FLAGS", 0) & flag) == flag;
    }

    /**
     * Replaces all stored flags with the given value.
     */
    public static void reset(@NonNull Bundle options, int flag) {
        options.putInt("CHANNEL_OPTIONAL_LINK_CAPABILITY_FLAGS", flag);
    }
}
