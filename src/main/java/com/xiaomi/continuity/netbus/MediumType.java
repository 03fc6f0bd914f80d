/*
 * Gives each communication medium its own bit, 0 through 20, so that a set of media fits in one
 * int. mergeType, appendType and subtractType form and edit such sets with bitwise operations.
 * unmergeType splits a set into single-bit values, which name and getString turn into text.
 * getMainMediumType folds the IP-style media into WIFI_LAN, and the three annotation types are
 * kept only in source.
 */
package com.xiaomi.continuity.netbus;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public final class MediumType {

    /**
     * NONE is the empty set; name rejects it and unmergeType throws on it.
     */
    public static final int  NONE                       = 0;
    public static final int  BLUETOOTH                  = 1 << 0;
    public static final int  BLE                        = 1 << 1;
    public static final int  MDNS                       = 1 << 2;
    public static final int  NFC                        = 1 << 3;
    public static final int  UWB                        = 1 << 4;
    public static final int  WIFI_P2P                   = 1 << 5;
    public static final int  WIFI_HOTSPOT               = 1 << 6;
    public static final int  WIFI_LAN                   = 1 << 7;
    public static final int  WIFI_LAN_1                 = 1 << 8;
    public static final int  WIFI_LAN_2                 = 1 << 9;
    public static final int  ULTRA_SOUND                = 1 << 10;
    public static final int  OUT_OF_BAND                = 1 << 11;
    public static final int  WIFI_AWARE                 = 1 << 12;
    public static final int  ETHERNET                   = 1 << 13;
    public static final int  WIFI_WLAN_ON_P2P           = 1 << 14;
    public static final int  WIFI_HOTSPOT2              = 1 << 15;
    public static final int  WIFI_RESTRICT              = 1 << 16;
    public static final int  BLE_APPLE                  = 1 << 17;
    public static final int  REMOTE                     = 1 << 18;
    public static final int  CELLULAR                   = 1 << 19;
    public static final int  WIFI_WLAN_ON_WIFI_AWARE    = 1 << 20;

    /**
     * Equals 0x1FFFFF, bits 0 to 20; name uses it to reject negative values and bits above
     * WIFI_WLAN_ON_WIFI_AWARE.
     */
    private static final int MEDIUM_TYPE_MASK      = (1 << 21) -1;
    public static final int ALL_MEDIUM_TYPES      = MEDIUM_TYPE_MASK;

    // 记录目前支持的最多介质类型数量
    private static final int MAX_MEDIUM_TYPES        = 21;

    // 获取主要的介质类型
    public static int getMainMediumType(int type) {
        // Only an exact single value from this list maps to WIFI_LAN. For example, ETHERNET (8192)
        // returns 128, while BLUETOOTH (1) or a combined value such as 129 is returned unchanged.
        if (type == MediumType.WIFI_LAN ||
                type == MediumType.WIFI_LAN_1 ||
                type == MediumType.WIFI_LAN_2 ||
                type == MediumType.WIFI_HOTSPOT ||
                type == MediumType.ETHERNET ||
                type == MediumType.WIFI_WLAN_ON_P2P ||
                type == MediumType.WIFI_HOTSPOT2 ||
                type == MediumType.WIFI_WLAN_ON_WIFI_AWARE)
            return MediumType.WIFI_LAN;
        return type;
    }

    // 以字符串形式输出介质组合
    @NonNull
    public static String getString(int types) {
        // Throws when types has no bit set or is negative (via unmergeType). Every bit from 0 to 20
        // has a name.
        return getString(unmergeType(types));
    }

    @NonNull
    public static String getString(@Nullable int[] types) {
        // Both null and an empty array give an empty string, not "[]".
        if (types == null || types.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int a : types) {
            sb.append(name(a)).append(",");
        }
        // Removes the trailing comma; [1, 128] becomes "[BLUETOOTH,WIFI_LAN]".
        sb.setLength(sb.length() -1);
        return sb.append("]").toString();
    }

    // 获取介质类型对应的名字
    @NonNull
    public static String name(int type) {
        // Negative values and values with bits above 20 fail here, before the switch is reached.
        if ((MEDIUM_TYPE_MASK & type) != type) {
            throw new IllegalArgumentException("invalid type");
        }
        switch (type) {
            case BLUETOOTH:
                return "BLUETOOTH";
            case BLE:
                return "BLE";
            case MDNS:
                return "MDNS";
            case NFC:
                return "NFC";
            case UWB:
                return "UWB";
            case WIFI_P2P:
                return "WIFI_P2P";
            case WIFI_HOTSPOT:
                return "WIFI_HOTSPOT";
            case WIFI_LAN:
                return "WIFI_LAN";
            case WIFI_LAN_1:
                return "WIFI_LAN_1";
            case WIFI_LAN_2:
                return "WIFI_LAN_2";
            case ULTRA_SOUND:
                return "ULTRA_SOUND";
            case OUT_OF_BAND:
                return "OUT_OF_BAND";
            case WIFI_AWARE:
                return "WIFI_AWARE";
            case ETHERNET:
                return "ETHERNET";
            case WIFI_WLAN_ON_P2P:
                return "WIFI_WLAN_ON_P2P";
            case WIFI_HOTSPOT2:
                return "WIFI_HOTSPOT2";
            case WIFI_WLAN_ON_WIFI_AWARE:
                return "WIFI_WLAN_ON_WIFI_AWARE";
            case WIFI_RESTRICT:
                return "WIFI_RESTRICT";
            case BLE_APPLE:
                return "BLE_APPLE";
            case REMOTE:
                return "REMOTE";
            case CELLULAR:
                return "CELLULAR";
            // Reached for NONE and for combinations of more than one bit.
            default:
                throw new IllegalArgumentException("invalid type");
        }
    }

    public static boolean hasType(int types, int type) {
        // True when the two values share any bit. For example, hasType(129, WIFI_LAN) is true, and
        // hasType(x, NONE) is always false.
        return (types & type) != 0;
    }

    private static int unboxTypeValue(Integer t) {
        return t;
    }

    /**
     * Auto-unboxing a null Integer throws NullPointerException; unmergeType only ever passes
     * non-null values.
     */
    public static int unboxType(Integer t) {
        return unboxTypeValue(t);
    }

    public static int mergeType(int... types) {
        int result = NONE;
        // A null or empty argument list yields NONE.
        if (types != null && types.length != 0) {
            for (int t : types) {
                result |= t;
            }
        }
        return result;
    }

    public static int appendType(int types, int... type) {
        // For example, appendType(BLUETOOTH, WIFI_LAN, ETHERNET) gives 1 | 128 | 8192 = 8321.
        return types | mergeType(type);
    }

    public static int subtractType(int types, int... type) {
        // For example, subtractType(129, WIFI_LAN) gives 1. With no types given, mergeType returns
        // 0 and ~0 keeps every bit.
        return types & ~mergeType(type);
    }

    @NonNull
    public static int[] unmergeType(int mergedTypes) {
        List<Integer> types = new ArrayList<>();
        int temp;
        // Bits are visited in ascending order, so the result is sorted. The loop stops as soon as
        // a bit exceeds the value: for 129 it collects 1 and 128 and stops at 256.
        for (int i=0; i<MAX_MEDIUM_TYPES; i++) {
            temp = 1 << i;
            // A negative value is smaller than 1, so the loop breaks at once and the empty result
            // throws below. Bits above 20 are never visited, so 1 | (1 << 21) yields just [1].
            if (temp > mergedTypes) break;
            if ((temp & mergedTypes) == temp) {
                types.add(temp);
            }
        }
        if (types.isEmpty()) {
            throw new IllegalArgumentException("invalid types, unmerge failed");
        }
        // The boxed list is converted to int[] through unboxType.
        return types.stream().mapToInt(MediumType::unboxType).toArray();
    }

    /**
     * With SOURCE retention and no members, these annotations are discarded at compile time and
     * only mark int parameters for readers and tools.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediumTypes {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface AdvAndDiscMediumTypes {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectionMediumTypes {}
}
