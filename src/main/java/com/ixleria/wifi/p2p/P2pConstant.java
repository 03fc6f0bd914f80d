/*
 * Shared constants and small helpers for the Wi-Fi Direct module. It holds static-IP capability
 * codes, the usable last-octet range, default frequencies, callback event type codes, connect and
 * group-create timings, bit flags for enabled features, and two enums with int encodings. The
 * static helpers turn ints into enum values and turn framework failure reasons into this module's
 * own error codes.
 */
package com.ixleria.wifi.p2p;

import android.net.wifi.p2p.WifiP2pManager;

public final class P2pConstant {
    public static final int GO_ASSIGN_STATIC_IP = 0x10;
    public static final int GO_NOT_ASSIGN_STATIC_IP = 0x20;
    public static final int LOCAL_NOT_SUPPORT_STATIC_IP = 0x02;
    public static final int LOCAL_SUPPORT_STATIC_IP = 0x01;
    public static final int REMOTE_NOT_SUPPORT_STATIC_IP = 0x04;
    public static final int REMOTE_SUPPORT_STATIC_IP = 0x03;

    /**
     * These are inclusive bounds on the last octet that P2pStaticIpManager hands out, giving 254
     * candidate values.
     */
    public static final int IP_MIN_AVAILABLE_ADDRESS = 1;
    public static final int IP_MAX_AVAILABLE_ADDRESS = 254;

    /**
     * Frequencies in MHz, one each for the 2.4 GHz band and the lower and upper 5 GHz bands.
     */
    public static final int DEFAULT_2DOT4G_FREQ = 2412;
    public static final int DEFAULT_5GLB_FREQ = 5180;
    public static final int DEFAULT_5GHB_FREQ = 5745;

    public static final String DEFAULT_REMOTE_IP_ADDRESS = "192.168.49.1";

    /**
     * Matches an SSID starting with "DIRECT-" followed by two letters or digits and then anything.
     * For example, "DIRECT-a1-TV" matches, but "DIRECT-a" does not, and "direct-a1" does not
     * because the prefix is case-sensitive.
     */
    public static final String P2P_SSID_REGEX = "^DIRECT-[a-zA-Z0-9]{2}.*";
    public static final int TYPE_CALLBACK_GO_CREATED = 0;
    public static final int TYPE_CALLBACK_GO_CREATED_FAILED = 1;
    public static final int TYPE_CALLBACK_GO_REMOVED = 2;
    public static final int TYPE_CALLBACK_GC_CONNECTED = 3;
    public static final int TYPE_CALLBACK_GC_CONNECTED_FAILED = 4;
    public static final int TYPE_CALLBACK_GC_DISCONNECTED = 5;
    public static final int TYPE_CALLBACK_GC_REMOTE_CONNECTED = 6;
    public static final int TYPE_CALLBACK_GC_REMOTE_DISCONNECTED = 7;
    public static final int TYPE_CALLBACK_INFO_UPDATED = 8;
    /**
     * All timing values here are in milliseconds, so 200000 is 200 s and 20000 is 20 s.
     */
    public static final int WIFI_P2P_GO_NO_CONNECT_TIMEOUT_MILLIS = 200000;

    public static final long RETRY_WIFI_P2P_CONNECT_MILLIS = 200L;
    public static final int WIFI_P2P_CONNECT_TIMEOUT_MILLIS = 20000;
    public static final int WIFI_P2P_CREATE_GROUP_RETRY_LIMIT = 3;
    public static final long RETRY_WIFI_P2P_CREATE_GROUP_MILLIS = 200L;
    public static final int WIFI_P2P_CREATE_GROUP_TIMEOUT_MILLIS = 2000;

    public enum P2pMode {
        p2p(0), slaveP2p(1), unKnown(-1);
        private final int mMode;

        P2pMode(int mode) {
            this.mMode = mode;
        }

        public int getValue() {
            return this.mMode;
        }
    }

    /**
     * This is the inverse of P2pMode.getValue for the two known modes, and any other int,
     * including -1, maps to unKnown.
     */
    public static P2pMode getP2pMode(int mode) {
        switch (mode) {
            case 0:
                return P2pMode.p2p;
            case 1:
                return P2pMode.slaveP2p;
            default:
                return P2pMode.unKnown;
        }
    }

    public enum P2pType {
        GO(0), GC(1), UNKNOWN(-1);
        private final int mValue;

        P2pType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    // Maps the framework's WifiP2pManager failure reasons to this module's error codes.
    public static int convertSystemP2pErrorCode(int systemErrCode) {
        // For example, WifiP2pManager.BUSY becomes 112 and 113 passes through unchanged. Any other
        // reason, such as NO_SERVICE_REQUESTS, becomes -128.
        switch (systemErrCode) {
            case WifiP2pManager.ERROR:
                return 110;
            case WifiP2pManager.P2P_UNSUPPORTED:
                return 111;
            case WifiP2pManager.BUSY:
                return 112;
            case 113:
                return 113;
            default:
                return -128;
        }
    }

    /**
     * Each flag is a distinct single bit, so several can share one int mask. For example,
     * FLAG_WIFI_ENABLED | FLAG_GO_ENABLED is 0x11, and mask & FLAG_GO_ENABLED != 0 tests one bit.
     */
    public static class P2pEnableFlag {
        public static int FLAG_WIFI_ENABLED = 0x01;
        public static int FLAG_P2P_ENABLED = 0x02;
        public static int FLAG_SLAVE_P2P_ENABLED = 0x04;
        public static int FLAG_P2P_CREATED_BY_LYRA = 0x08;
        public static int FLAG_GO_ENABLED = 0x10;
        public static int FLAG_GC_ENABLED = 0x20;
        public static int FLAG_D2D_ENABLED = 0x80;
        public static int FLAG_WIFI_AWARE_ENABLED = 0x40;
    }
}
