/*
 * Shared constants for the hotspot code: delays and timeouts, -1 as an invalid network id,
 * callback type codes 0 to 7, an ApType enum carrying an int code for each mode, and bit flags
 * combined into one int.
 */
package com.ixleria.wifi.ap;

final class ApConstant {
    public static final long SOFT_AP_OPERATE_GAP = 2000;
    public static final long STA_SCAN_AND_CONNECT_DURING_TIME = 1000;
    public static final long WIFI_AP_START_TIMEOUT_MILLIS = 10000;
    public static final long WIFI_AP_CONNECT_TIMEOUT_MILLIS = 20000;
    public static final int INVALID_NETWORK_ID = -1;
    public static final int AP_CHANNEL_DEFAULT = 0;
    public static final int TYPE_CALLBACK_AP_CREATED = 0;
    public static final int TYPE_CALLBACK_AP_CREATED_FAILED = 1;
    public static final int TYPE_CALLBACK_AP_REMOVED = 2;
    public static final int TYPE_CALLBACK_STA_CONNECTED = 3;
    public static final int TYPE_CALLBACK_STA_CONNECTED_FAILED = 4;
    public static final int TYPE_CALLBACK_STA_DISCONNECTED = 5;
    public static final int TYPE_CALLBACK_STA_REMOTE_CONNECTED = 6;
    public static final int TYPE_CALLBACK_STA_REMOTE_DISCONNECTED = 7;

    public ApConstant() {}

    /**
     * ApType
     */
    public enum ApType {
        AP(0),
        LOHS(1),
        STA(2),
        UNKNOWN(-1);

        private final int mValue;

        ApType(int value) {
            this.mValue = value;
        }

        /**
         * Returns the code fixed in the constant list; UNKNOWN carries -1.
         */
        public int getValue() {
            return mValue;
        }
    }


    /**
     * AP Operate flag
     */
    public static class ApEnableFlag {
        /**
         * Distinct powers of two, so flags combine with | and are tested with &. For example, 0x1
         * | 0x8 = 9, and 9 & 0x2 = 0 shows that bit unset.
         */
        public static int FLAG_AP_ENABLED = 0x1;
        public static int FLAG_LOHS_ENABLED = 0x2;
        public static int FLAG_AP_CREATED_BY_LYRA = 0x4;
        public static int FLAG_AP_WORK_ON_5G = 0x8;
    }
}
