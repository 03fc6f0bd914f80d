/*
 * Holds shared Wi-Fi values: debug switches, band bit flags, bandwidth codes, transfer modes and
 * error codes grouped by subsystem. The two static methods turn a bandwidth in MHz into a
 * bandwidth code or a transfer mode. Any width not listed falls through to a default value rather
 * than throwing. Nothing here keeps state beyond constants.
 */
package com.ixleria.wifi.constant;

public class Constant {
    /**
     * Both flags are compile-time constants, so changing them needs a rebuild of every class that
     * reads them.
     */
    public static final boolean DEBUG = true;
    public static final boolean MORE_DEBUG = false;

    /**
     * Band values are single bits, so one mask can hold several: 2.4G plus 5G is 1 | 2 = 3, and 0
     * means no band.
     */
    public static final int WIFI_BAND_NOT_SUPPORT =     0;
    public static final int WIFI_BAND_WIFI_2DOT4 =      1;
    public static final int WIFI_BAND_WIFI_5G =         (1 << 1);
    public static final int WIFI_BAND_WIFI_6G =         (1 << 2);
    /**
     * MLO uses bit 3, value 8, so it can be combined with the band bits without clashing.
     */
    public static final int WIFI_P2P_MLO =              (1 << 3);

    /**
     * These are codes, not MHz; 160MHz maps to 4 rather than 3, so do not treat them as a sequence
     * or an array index.
     */
    public static final int WIFI_BANDWIDTH_UNKNOWN =    -1;
    public static final int WIFI_BANDWIDTH_20MHZ =      0;
    public static final int WIFI_BANDWIDTH_40MHZ =      1;
    public static final int WIFI_BANDWIDTH_80MHZ =      2;
    public static final int WIFI_BANDWIDTH_160MHZ =     4;

    /**
     * Raw widths in MHz, the inputs accepted by the two conversion methods below.
     */
    public static final int BANDWIDTH_20MHZ =           20;
    public static final int BANDWIDTH_40MHZ =           40;
    public static final int BANDWIDTH_80MHZ =           80;
    public static final int BANDWIDTH_160MHZ =          160;

    /**
     * Transfer modes picked from a width by bandwidthToTransferMode.
     */
    public static final int WIFI_TRANSFER_NORMAL =              0;
    public static final int WIFI_TRANSFER_THROUGHPUT_PRIORITY = 1;
    public static final int WIFI_TRANSFER_HIGH_SPEED =          2;

    /**
     * Matches the MHz width exactly, e.g. 80 gives 2 and 160 gives 4; any other value, such as 60
     * or 0, gives -1.
     */
    public static int bandwidthToThroughputMode(int bandwidth) {
        return switch (bandwidth) {
            case 20 -> WIFI_BANDWIDTH_20MHZ;
            case 40 -> WIFI_BANDWIDTH_40MHZ;
            case 80 -> WIFI_BANDWIDTH_80MHZ;
            case 160 -> WIFI_BANDWIDTH_160MHZ;
            default -> WIFI_BANDWIDTH_UNKNOWN;
        };
    }

    /**
     * Only 80 and 160 raise the mode: 80 gives throughput priority (1), 160 gives high speed (2),
     * and 20, 40 or any other width give normal (0).
     */
    public static int bandwidthToTransferMode(int bandwidth) {
        return switch (bandwidth) {
            case 80 -> WIFI_TRANSFER_THROUGHPUT_PRIORITY;
            case 160 -> WIFI_TRANSFER_HIGH_SPEED;
            default -> WIFI_TRANSFER_NORMAL;
        };
    }

    /**
     * Sits below zero, outside every group range, so it cannot be confused with OK or any listed
     * failure.
     */
    public static final int ERR_CODE_DEFAULT =                  -128;

    /**
     * Each group adds a small offset to its base, so the hundreds digit names the group, e.g. 405
     * is AWARE_ALREADY_PUBLISHED.
     */
    public static final int ERR_CODE_COMMON_BASE =              0;
    /**
     * Success equals the common base, zero, so callers can test for zero to detect success.
     */
    public static final int ERR_CODE_OK =                       ERR_CODE_COMMON_BASE;
    public static final int ERR_CODE_WIFI_DISABLED =            ERR_CODE_COMMON_BASE + 1;
    public static final int ERR_CODE_LOCATION_OFF =             ERR_CODE_COMMON_BASE + 2;
    public static final int ERR_CODE_GET_REMOTE_IP_FAILED =     ERR_CODE_COMMON_BASE + 3;
    public static final int ERR_CODE_GET_LOCAL_IP_FAILED =      ERR_CODE_COMMON_BASE + 4;
    public static final int ERR_CODE_TIMEOUT =                  ERR_CODE_COMMON_BASE + 5;
    public static final int ERR_CODE_FAIL_REASON_BUSY =         ERR_CODE_COMMON_BASE + 6;
    public static final int ERR_CODE_UPPER_CALL =               ERR_CODE_COMMON_BASE + 7;
    public static final int ERR_CODE_LOWER_NOTIFY =             ERR_CODE_COMMON_BASE + 8;
    public static final int ERR_CODE_DEINITED =                 ERR_CODE_COMMON_BASE + 9;
    public static final int ERR_CODE_PERMISSION_LOST =          ERR_CODE_COMMON_BASE + 10;

    /**
     * P2P codes run 101 to 114; new ones must stay below 200 to keep the groups apart.
     */
    public static final int ERR_CODE_P2P_BASE =                 100;
    public static final int ERR_CODE_P2P_GC_ALREADY_CONNECTED = ERR_CODE_P2P_BASE + 1;
    public static final int ERR_CODE_P2P_GO_ALREADY_EXISTED =   ERR_CODE_P2P_BASE + 2;
    public static final int ERR_CODE_P2P_IN_USED =              ERR_CODE_P2P_BASE + 3;
    public static final int ERR_CODE_P2P_OBJECT_ERROR =         ERR_CODE_P2P_BASE + 4;
    public static final int ERR_CODE_P2P_NOT_INITED =           ERR_CODE_P2P_BASE + 5;
    public static final int ERR_CODE_P2P_ALREADY_INITED =       ERR_CODE_P2P_BASE + 6;
    public static final int ERR_CODE_P2P_EMPTY_CONFIG =         ERR_CODE_P2P_BASE + 7;
    public static final int ERR_CODE_P2P_INVALID_CONFIG =       ERR_CODE_P2P_BASE + 8;
    public static final int ERR_CODE_P2P_GO_REMOVED =           ERR_CODE_P2P_BASE + 9;
    public static final int ERR_CODE_P2P_SYSTEM_ERROR =         ERR_CODE_P2P_BASE + 10;
    public static final int ERR_CODE_P2P_SYSTEM_UNSUPPORTED =   ERR_CODE_P2P_BASE + 11;
    public static final int ERR_CODE_P2P_SYSTEM_BUSY =          ERR_CODE_P2P_BASE + 12;
    public static final int ERR_CODE_P2P_SYSTEM_FAILED =        ERR_CODE_P2P_BASE + 13;
    public static final int ERR_CODE_P2P_CONNECT_FAILED =       ERR_CODE_P2P_BASE + 14;

    /**
     * AP codes run 201 to 206, below the STA base.
     */
    public static final int ERR_CODE_AP_BASE =                  200;
    public static final int ERR_CODE_AP_IN_USED =               ERR_CODE_AP_BASE + 1;
    public static final int ERR_CODE_AP_OBJECT_ERROR =          ERR_CODE_AP_BASE + 2;
    public static final int ERR_CODE_AP_NOT_INITED =            ERR_CODE_AP_BASE + 3;
    public static final int ERR_CODE_AP_ALREADY_INITED =        ERR_CODE_AP_BASE + 4;
    public static final int ERR_CODE_AP_ALREADY_EXISTED =       ERR_CODE_AP_BASE + 5;
    public static final int ERR_CODE_AP_INVALID_CONFIG =        ERR_CODE_AP_BASE + 6;

    /**
     * STA codes run 301 to 304, leaving room below the AWARE base of 400.
     */
    public static final int ERR_CODE_STA_BASE =                 300;
    public static final int ERR_CODE_STA_IN_USED =              ERR_CODE_STA_BASE + 1;
    public static final int ERR_CODE_STA_OBJECT_ERROR =         ERR_CODE_STA_BASE + 2;
    public static final int ERR_CODE_STA_NOT_INITED =           ERR_CODE_STA_BASE + 3;
    public static final int ERR_CODE_STA_ALREADY_CONNECTED =    ERR_CODE_STA_BASE + 4;

    /**
     * AWARE codes run 401 to 416, the highest value defined here, e.g. 414 is the network request
     * failure.
     */
    public static final int ERR_CODE_AWARE_BASE =               400;
    public static final int ERR_CODE_AWARE_NOT_INITED =         ERR_CODE_AWARE_BASE + 1;
    public static final int ERR_CODE_AWARE_NOT_PUBLISHED =      ERR_CODE_AWARE_BASE + 2;
    public static final int ERR_CODE_AWARE_NOT_SUBSCRIBED =     ERR_CODE_AWARE_BASE + 3;
    public static final int ERR_CODE_AWARE_NOT_DISCOVERED =     ERR_CODE_AWARE_BASE + 4;
    public static final int ERR_CODE_AWARE_ALREADY_PUBLISHED =  ERR_CODE_AWARE_BASE + 5;
    public static final int ERR_CODE_AWARE_ALREADY_SUBSCRIBED = ERR_CODE_AWARE_BASE + 6;
    public static final int ERR_CODE_AWARE_ALREADY_CONNECTED =  ERR_CODE_AWARE_BASE + 7;
    public static final int ERR_CODE_AWARE_ALREADY_DISCONNECT = ERR_CODE_AWARE_BASE + 8;
    public static final int ERR_CODE_AWARE_ATTACH_FAILED =      ERR_CODE_AWARE_BASE + 9;
    public static final int ERR_CODE_AWARE_PUBLISH_FAILED =     ERR_CODE_AWARE_BASE + 10;
    public static final int ERR_CODE_AWARE_SUBSCRIBE_FAILED =   ERR_CODE_AWARE_BASE + 11;
    public static final int ERR_CODE_AWARE_PUBLISH_TIMEOUT =    ERR_CODE_AWARE_BASE + 12;
    public static final int ERR_CODE_AWARE_SUBSCRIBE_TIMEOUT =  ERR_CODE_AWARE_BASE + 13;
    public static final int ERR_CODE_AWARE_REQUEST_NETWORK_FAILED = ERR_CODE_AWARE_BASE + 14;
    public static final int ERR_CODE_AWARE_CONNECT_FAILED =     ERR_CODE_AWARE_BASE + 15;
    public static final int ERR_CODE_AWARE_BAND_NOT_MET =       ERR_CODE_AWARE_BASE + 16;
}
