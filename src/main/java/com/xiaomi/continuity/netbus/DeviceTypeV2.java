/*
 * Maps device-type codes to lower-case names and back, and sorts codes into the Apple ranges. The
 * DeviceTypes annotation limits int parameters to the listed constants at compile time only, since
 * its retention is SOURCE. Names come from one static map filled once at class load, and both
 * fromString and toString read it. Adding a type therefore needs a constant, an IntDef entry and a
 * map entry.
 */
package com.xiaomi.continuity.netbus;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Define Device Types.
 *
 *  iPhone                              : 11
 *  iPad                                : 12
 *  iMac                                : 13
 *  Macbook                             : 14
 *  Mac Studio                          : 15
 *  Mac Mini                            : 16
 *  Mac Pro                             : 17
 *
 * */
public final class DeviceTypeV2 {

    @IntDef({
            NONE,
            PHONE,
            PAD,
            TV,
            PC,
            SOUND,
            VELA_WEAR,
            VELA_SOUND,
            MI_AUTOMOTIVE,
            ROUTER,
            CAMERA,
            IPHONE,
            IPAD,
            IMAC,
            MACBOOK,
            MAC_STUDIO,
            MAC_MINI,
            MAC_PRO,
            GLASSES,
            WATCH,
            NAS,
            OTHER_PC,
            MIWEAR_BLE_BAND,
            MIWEAR_BLE_WATCH,
            MIWEAR_DUAL_BAND,
            MIWEAR_DUAL_WATCH,
            MIWEAR_GLASSES,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceTypes {}

    public static final int NONE = 0;
    public static final int PHONE = 1;
    public static final int PAD = 2;
    public static final int TV = 3;
    public static final int PC = 4;
    public static final int SOUND = 5;
    public static final int VELA_WEAR = 6;
    public static final int VELA_SOUND = 7;
    public static final int MI_AUTOMOTIVE = 8;
    public static final int ROUTER = 9;
    public static final int CAMERA = 10;
    public static final int IPHONE = 11;
    public static final int IPAD = 12;
    public static final int IMAC = 13;
    public static final int MACBOOK = 14;
    public static final int MAC_STUDIO = 15;
    public static final int MAC_MINI = 16;
    public static final int MAC_PRO = 17;
    public static final int GLASSES = 18;
    public static final int WATCH = 19;
    public static final int NAS = 20;

    public static final int OTHER_PC = 21;

    /**
     * These wearable codes start at 0x01000001, apart from the small consecutive codes, and none
     * of the range checks below covers them.
     */
    public static final int MIWEAR_BLE_BAND = 0x01000001;
    public static final int MIWEAR_BLE_WATCH = 0x01000002;
    public static final int MIWEAR_DUAL_BAND = 0x01000003;
    public static final int MIWEAR_DUAL_WATCH = 0x01000004;
    public static final int MIWEAR_GLASSES = 0x01000080;


    /**
     * An anonymous HashMap subclass filled in an instance initializer. Every code has its own
     * distinct name, so a name-to-code lookup finds at most one match.
     */
    private static final Map<Integer, String> mDeviceTypeDescMap = new HashMap<Integer, String>() {
        {
            put(NONE, "none");
            put(PHONE, "phone");
            put(PAD, "pad");
            put(TV, "tv");
            put(PC, "pc");
            put(SOUND, "sound");
            put(VELA_WEAR, "vela_wear");
            put(VELA_SOUND, "vela_sound");
            put(MI_AUTOMOTIVE, "mi_automotive");
            put(ROUTER, "router");
            put(CAMERA, "camera");
            put(IPHONE, "iphone");
            put(IPAD, "ipad");
            put(IMAC, "imac");
            put(MACBOOK, "macbook");
            put(MAC_STUDIO, "mac_studio");
            put(MAC_MINI, "mac_mini");
            put(MAC_PRO, "mac_pro");
            put(GLASSES, "glasses");
            put(WATCH, "watch");
            put(NAS, "nas");
            put(OTHER_PC, "other_pc");

            put(MIWEAR_BLE_BAND, "miwear_ble_band");
            put(MIWEAR_BLE_WATCH, "miwear_ble_watch");
            put(MIWEAR_DUAL_BAND, "miwear_dual_band");
            put(MIWEAR_DUAL_WATCH, "miwear_dual_watch");
            put(MIWEAR_GLASSES, "miwear_glasses");
        }
    };

    public static int fromString(@Nullable String descString) {
        if (descString == null) {
            return NONE;
        }
        // Matching ignores case by lowering the input: "MacBook" becomes "macbook" and returns 14.
        String key = descString.toLowerCase();

        // A linear search over the map values, since the map is keyed by code. An unknown name
        // falls through to NONE, the same result as "none" or null.
        for (Map.Entry<Integer, String> kv : mDeviceTypeDescMap.entrySet()) {
            if (key.equals(kv.getValue())) {
                return kv.getKey();
            }
        }
        return NONE;
    }

    public static int getDeviceGroupType(int type) {
        // Delegates grouping to DeviceGroupType with no checks of its own.
        return DeviceGroupType.getDeviceGroupType(type);
    }

    public static boolean isAppleDevice(int deviceType) {
        // True for codes 11 through 17: the iOS range 11 to 12 joined with the Mac range 13 to 17.
        return isMacDeviceType(deviceType) || isIosDeviceType(deviceType);
    }

    public static boolean isIosDeviceType(int type) {
        // The bounds are inclusive: IPHONE 11 and IPAD 12 pass, IMAC 13 does not.
        if (type < IPHONE || type > IPAD) {
            return false;
        }
        return true;
    }

    public static boolean isMacDeviceType(int type) {
        // The inclusive range runs from IMAC 13 to MAC_PRO 17, so GLASSES 18 falls outside.
        if (type < IMAC || type > MAC_PRO) {
            return false;
        }
        return true;
    }

    @NonNull
    public static String toString(int deviceType) {
        String v = mDeviceTypeDescMap.get(deviceType);
        // A code with no map entry, such as 22, gives "unknown" rather than null.
        return v == null ? "unknown" : v;
    }

}
