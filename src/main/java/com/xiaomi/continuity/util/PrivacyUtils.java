/*
 * Masks identifiers and payloads before they are logged: IP and MAC addresses, passwords or SSIDs,
 * Wi-Fi Aware tokens and raw byte data. Every masking method returns its input unchanged while the
 * static DEBUG flag is set; setDebug sets that flag from its argument or from a system setting.
 * The masked forms keep only a small part of the value, such as the first and last MAC octets, or
 * a hash and length for bytes.
 */
package com.xiaomi.continuity.util;

import android.content.Context;
import android.net.MacAddress;
import android.provider.Settings;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class PrivacyUtils {
    private static final int ALLOW = 1;
    private static boolean DEBUG = false;
    private static final int NOT_ALLOW = 0;
    private static final String SETTINGS_KEY_PRIVACY_DATA_PRINT = "lyra.allow.privacy.data.print";

    private PrivacyUtils() {
    }

    /**
     * Multiplies by 131 and adds each byte as unsigned, then keeps the low 31 bits so the result
     * is never negative. Example: {1, 2} gives 1, then 1*131+2 = 133. Null and empty input both
     * give 0.
     */
    private static long bkdrHash(byte[] data) {
        if (data == null) {
            return 0L;
        }
        if (data.length == 0) {
            return 0L;
        }
        long hash = 0;
        for (byte b : data) {
            hash = (hash * 131) + (b & 255);
        }
        return hash & Integer.MAX_VALUE;
    }

    private static String convertStringToHex(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Each char becomes at least two lowercase hex digits, so 'a' becomes 61; chars above
            // 0xff produce more digits.
            sb.append(String.format("%02x", Integer.valueOf(c)));
        }
        return sb.toString();
    }

    // Shifts the digits between the first and last separator so the middle part is unreadable.
    public static String encryptIpAddr(String ipAddr) {
        if (DEBUG || ipAddr == null || ipAddr.isEmpty()) {
            return ipAddr;
        }
        // Uses '.' if the string contains one, else ':', and needs at least two separators; only
        // the characters strictly between the first and last separator can change.
        char separator = ipAddr.contains(".") ? '.' : ':';
        int firstIndex = ipAddr.indexOf(separator);
        int lastIndex = ipAddr.lastIndexOf(separator);
        if (firstIndex == -1 || lastIndex == -1 || firstIndex == lastIndex) {
            return ipAddr;
        }
        StringBuilder sb = new StringBuilder(ipAddr);
        for (int i = firstIndex + 1; i < lastIndex; i++) {
            char ch = sb.charAt(i);
            if (ch >= '0' && ch <= '9') {
                sb.setCharAt(i, (char) (ch - '\r'));
            }
        }
        return sb.toString();
    }

    public static String encryptMacAddr(MacAddress macAddress) {
        if (macAddress == null) {
            return encryptMacAddr("");
        }
        return encryptMacAddr(macAddress.toString());
    }

    public static String encryptPwdOrSsid(String value) {
        if (DEBUG || value == null || value.isEmpty()) {
            return value;
        }
        StringBuilder sb = new StringBuilder();
        if (value.length() >= 4) {
            // Values of four or more chars keep the first char and the last two, so "secret12"
            // becomes "s**12"; shorter values keep only the first char, so "abc" becomes "a*".
            sb.append(value.charAt(0)).append("**").append(value.substring(value.length() - 2));
        } else {
            sb.append(value.charAt(0)).append("*");
        }
        return sb.toString();
    }

    public static String encryptUserData(byte[] data) {
        if (!DEBUG) {
            // For example, {1, 2} gives "{hash=133, len=2}", and null input reports len=0.
            return "{hash=" + bkdrHash(data) + ", len=" + (data == null ? 0 : data.length) + "}";
        }
        return Arrays.toString(data);
    }

    public static String encryptWifiAwareConnectToken(String token) {
        // Tokens shorter than two chars are returned as is; otherwise "ab" becomes "61**62".
        if (DEBUG || token == null || token.isEmpty() || token.length() < 2) {
            return token;
        }
        StringBuilder sb = new StringBuilder();
        String first = token.substring(0, 1);
        String last = token.substring(token.length() - 1);
        sb.append(convertStringToHex(first));
        sb.append("**");
        sb.append(convertStringToHex(last));
        return sb.toString();
    }

    public static void setDebug(@NonNull Context context, boolean debug) {
        int printSetting = Settings.System.getInt(context.getContentResolver(), SETTINGS_KEY_PRIVACY_DATA_PRINT, 0);
        // The flag is recomputed on each call, so a later call can also turn DEBUG off.
        DEBUG = debug || printSetting == 1;
    }

    public static String encryptMacAddr(String macAddr) {
        if (DEBUG || macAddr == null || macAddr.isEmpty()) {
            return macAddr;
        }
        String[] parts = macAddr.split(":");
        // Only exactly six colon-separated parts are masked, so "aa:bb:cc:dd:ee:ff" becomes
        // "aa:**:**:**:**:ff"; dash-separated or shorter forms are returned unchanged.
        if (parts.length != 6) {
            return macAddr;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i == 0) {
                sb.append(parts[i]);
            } else if (i == parts.length - 1) {
                sb.append(":").append(parts[i]);
            } else {
                sb.append(":**");
            }
        }
        return sb.toString();
    }
}
