/*
 * Maps a numeric device type to a fixed name. The cases are not in numeric order. Any value
 * without a case, such as 0, 9 to 12 or a negative number, yields MC_MI_DEV_UNKNOWN.
 */
package com.xiaomi.mi_connect_service.constant;

public final class MiDeviceTypeNames {
    public static String getDeviceTypeName(int deviceType) {
        switch (deviceType) {
            case 1:
                return "MC_MI_DEV_PHONE";
            case 8:
                return "MC_MI_DEV_TABLET";
            case 2:
                return "MC_MI_DEV_TV";
            case 4:
                return "MC_MI_DEV_SMARTSPEAKER";
            case 7:
                return "MC_MI_DEV_WATCH";
            case 3:
                return "MC_MI_DEV_NOTEBOOK";
            case 6:
                return "MC_MI_DEV_RESERVED1";
            case 5:
                return "MC_MI_DEV_VEHICLE";
            // 255 has a name of its own rather than falling to UNKNOWN.
            case 255:
                return "MC_MI_DEV_MAX";
            case 14:
                return "MC_MI_DEV_IOT";
            case 15:
                return "MC_MI_DEV_NFCTAG";
            case 13:
                return "MC_MI_DEV_EXTEND";
            default:
                return "MC_MI_DEV_UNKNOWN";
        }
    }
}
