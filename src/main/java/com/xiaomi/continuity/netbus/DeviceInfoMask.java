package com.xiaomi.continuity.netbus;

import android.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * Tool class for device info mask
 * @hide
 */
public final class DeviceInfoMask {

    /**
     * Value of no device info
     */
    public static final int DEVICE_NONE = 0;

    /**
     * Value of device name
     */
    public static final int DEVICE_NAME = 0x0001;

    /**
     * Value of device account
     */
    public static final int DEVICE_ACCOUNT = 0x0002;

    /**
     * Value of device group
     */
    public static final int DEVICE_GROUP = 0x0004;

    /**
     * Value of none device group
     */
    public static final int DEVICE_NO_GROUP = 0x0008;

    /**
     * Value of device discovery medium types
     */
    public static final int DEVICE_DISCOVERY_MEDIUMS = 0x0010;

    /**
     * Value of device connection medium types
     */
    public static final int DEVICE_CONNECTION_MEDIUMS = 0x0020;

    /**
     * Value of device realtime found mdns medium
     */
    public static final int DEVICE_MDNS_REALTIME_FOUND = 0x0040;

    /**
     * Value of device realtime found ble
     */
    public static final int DEVICE_BLE_REALTIME_FOUND = 0x0080;

    /**
     * Value of device capabilities
     */
    public static final int DEVICE_WIFI_CAPABILITIES = 0x0100;

    /**
     * Value of device screen state
     */
    public static final int DEVICE_SCREEN_STATE = 0x0200;

    /**
     * Value of device link address medium types
     */
    public static final int DEVICE_LINK_ADDRESS_MEDIUMS = 0x0400;

    /**
     * Value of device position recognition signal strength range gear
     */
    public static final int DEVICE_POSITION_RANGE_GEAR = 0x0800;

    /**
     * Value of device wifi switch
     */
    public static final int DEVICE_WIFI_SWITCH = 0x1000;

    /**
     * Value of device wifi connect status
     */
    public static final int DEVICE_WIFI_CONNECT_STATUS = 0x2000;

    /**
     * Value of device ble switch
     */
    public static final int DEVICE_BLE_SWITCH = 0x4000;

    /**
     * Value of device lyra switch
     */
    public static final int DEVICE_LYRA_SWITCH = 0x8000;

    /**
     * Value of device auto scan found again
     */
    public static final int DEVICE_AUTO_SCAN_FOUND_AGAIN = 0x10000;

    /**
     * Value of device realtime found wifi-aware
     */
    public static final int DEVICE_WIFI_AWARE_REALTIME_FOUND = 0x20000;

    /**
     * Covers bits 0 to 17, the 18 single-bit types from DEVICE_NAME (0x1) to
     * DEVICE_WIFI_AWARE_REALTIME_FOUND (0x20000). Widen it together with MAX_DEVICE_INFO_TYPES
     * when a new bit is added, or name() will reject the new type.
     */
    private static final int DEVICE_INFO_TYPE_MASK = 0x3FFFF;
    /**
     * Number of bits unmergeType scans. 1 << 17 = 0x20000 is the highest type, so bits above it
     * are never listed.
     */
    private static final int MAX_DEVICE_INFO_TYPES = 18;

    /**
     * Device Info mask
     * @hide
     */
    @IntDef(prefix = {"DEVICE_"},
            value = {
                    DEVICE_ACCOUNT,
                    DEVICE_BLE_REALTIME_FOUND,
                    DEVICE_BLE_SWITCH,
                    DEVICE_GROUP,
                    DEVICE_CONNECTION_MEDIUMS,
                    DEVICE_LINK_ADDRESS_MEDIUMS,
                    DEVICE_POSITION_RANGE_GEAR,
                    DEVICE_DISCOVERY_MEDIUMS,
                    DEVICE_MDNS_REALTIME_FOUND,
                    DEVICE_NAME,
                    DEVICE_NONE,
                    DEVICE_NO_GROUP,
                    DEVICE_SCREEN_STATE,
                    DEVICE_WIFI_CAPABILITIES,
                    DEVICE_LYRA_SWITCH,
                    DEVICE_WIFI_SWITCH,
                    DEVICE_WIFI_CONNECT_STATUS,
                    DEVICE_AUTO_SCAN_FOUND_AGAIN,
                    DEVICE_WIFI_AWARE_REALTIME_FOUND
            })
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceInfoMasks {
    }

    /**
     * Unbox {@link Integer} to {@code int}.
     * @param value The {@link Integer} value to be unboxed
     * @return the unboxed {@code int}
     */
    public static int unboxInteger(Integer value) {
        // A null value fails here with NullPointerException from auto-unboxing.
        return unboxValue(value);
    }

    /**
     * Append device info type(s) to mask.
     * @param mask Previous mask
     * @param types Dict needed to append
     * @return New {@code mask} value
     */
    public static int appendType(int mask, @DeviceInfoMasks int... types) {
        // With no types, or null types, the mask comes back unchanged. Example: appendType(0x1,
        // 0x4, 0x10) = 0x15.
        return mask | mergeType(types);
    }

    /**
     * Check if {@code mask} has {@code type}.
     * @param mask The {@code mask} to be checked
     * @param type The bit to be checked
     */
    public static boolean hasType(int mask, @DeviceInfoMasks int type) {
        // True if any bit is shared. For a combined type it means "any of", not "all of", and
        // DEVICE_NONE always gives false.
        return (mask & type) != 0;
    }

    private static int unboxValue(Integer value) {
        return value;
    }

    /**
     * Merge device info type(s) to mask.
     * @param types Dict needed to merge
     * @return New {@code mask} value
     */
    public static int mergeType(@DeviceInfoMasks int... types) {
        // No types merge to 0 (DEVICE_NONE), so appendType and subtractType leave the mask as it
        // was.
        if (types == null || types.length == 0) return 0;
        int mask = 0;
        for (int type : types) {
            // OR ignores duplicates. Example: mergeType(0x2, 0x2, 0x40) = 0x42.
            mask |= type;
        }
        return mask;
    }

    /**
     * Get device info type name
     * @param type Device info mask type
     * @return Name
     */
    public static @NonNull String name(@DeviceInfoMasks int type) {
        // Rejects any bit outside the 18 known ones. A combined value such as 0x3, or 0, passes
        // this check but still falls to default below.
        if ((type & DEVICE_INFO_TYPE_MASK) != type) {
            throw new IllegalArgumentException("invalid type");
        }

        // Only single-bit values have a name, so DEVICE_NONE and any combination throw
        // IllegalArgumentException.
        switch (type) {
            case DEVICE_NAME:
                return "DEVICE-NAME";
            case DEVICE_ACCOUNT:
                return "ACCOUNT";
            case DEVICE_GROUP:
                return "GROUP";
            case DEVICE_NO_GROUP:
                return "NO-GROUP";
            case DEVICE_DISCOVERY_MEDIUMS:
                return "DISC_MEDIUMS";
            case DEVICE_CONNECTION_MEDIUMS:
                return "CONNECT_MEDIUMS";
            case DEVICE_LINK_ADDRESS_MEDIUMS:
                return "LINK_ADDRESS_MEDIUMS";
            case DEVICE_MDNS_REALTIME_FOUND:
                return "RT-MDNS";
            case DEVICE_BLE_REALTIME_FOUND:
                return "RT-BLE";
            case DEVICE_WIFI_CAPABILITIES:
                return "WIFI_CAPABILITIES";
            case DEVICE_SCREEN_STATE:
                return "SCREEN_STATE";
            case DEVICE_POSITION_RANGE_GEAR:
                return "POSITION_RANGE_GEAR";
            case DEVICE_WIFI_SWITCH:
                return "WIFI_SWITCH";
            case DEVICE_WIFI_CONNECT_STATUS:
                return "WIFI_CONNECT_STATUS";
            case DEVICE_BLE_SWITCH:
                return "BLE_SWITCH";
            case DEVICE_LYRA_SWITCH:
                return "LYRA_SWITCH";
            case DEVICE_AUTO_SCAN_FOUND_AGAIN:
                return "AUTO_SCAN_FOUND_AGAIN";
            case DEVICE_WIFI_AWARE_REALTIME_FOUND:
                return "RT-WIFI-AWARE";
            default:
                throw new IllegalArgumentException("invalid type");
        }
    }

    /**
     * Subtract type(s) from mask.
     * @param mask Previous mask
     * @param types Dict needed to subtract
     * @return New {@code mask} value
     */
    public static int subtractType(int mask, @DeviceInfoMasks int... types) {
        // Clears the given bits and leaves the others as they are. Clearing a bit that is not set
        // has no effect. Example: subtractType(0x15, 0x4) = 0x11.
        return mask & ~mergeType(types);
    }

    /**
     * Get device info string
     * @param mask Device info mask
     * @return Info string
     */
    public static @NonNull String getString(int mask) {
        // Splits the mask into single bits first, so name() never sees a combination. Bits above
        // 0x20000 are dropped from the output.
        return getString(unmergeType(mask));
    }

    /**
     * Get device info string
     * @param types Device info mask(s)
     * @return Info string
     */
    public static @NonNull String getString(@Nullable @DeviceInfoMasks int[] types) {
        // No types give "", not "[]".
        if (types == null || types.length == 0) return "";
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int type : types) {
            // Each entry must be one known single-bit type, otherwise name() throws
            // IllegalArgumentException.
            builder.append(name(type)).append(",");
        }
        // Drops the trailing comma. At least one entry was appended, so the '[' is never removed.
        // Example: {0x1, 0x4} gives "[DEVICE-NAME,GROUP]".
        builder.setLength(builder.length() - 1);
        return builder.append("]").toString();
    }

    /**
     * Unmerge types from a mask.
     * @param mask The mask to be unmerged
     * @return The unmerged types from {@code mask}
     */
    public static @NonNull int[] unmergeType(int mask) {
        ArrayList<Integer> unmerged = new ArrayList<>();
        // Scans from the lowest bit up, so the result is in ascending order.
        for (int i = 0; i < MAX_DEVICE_INFO_TYPES; ++i) {
            final int currentTypeMask = 1 << i;
            // For a non-negative mask, once 1 << i exceeds it, no higher bit can be set.
            if (currentTypeMask > mask) break;
            if ((currentTypeMask & mask) == currentTypeMask) {
                unmerged.add(currentTypeMask);
            }
        }
        // A mask of 0 gives an empty array, which getString turns into "".
        if (unmerged.isEmpty()) return new int[]{};
        // Example: 0x15 gives {0x1, 0x4, 0x10}.
        return unmerged.stream().mapToInt(DeviceInfoMask::unboxInteger).toArray();
    }
}
