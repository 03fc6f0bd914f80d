package com.xiaomi.continuity.util;

import android.content.Context;
import android.net.MacAddress;
import android.provider.Settings;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class PrivacyUtils {
    private static final int ALLOW = 1;
    /**
     * Off by default. While it is on, every encrypt method returns its input unchanged.
     */
    private static boolean DEBUG = false;
    private static final int NOT_ALLOW = 0;
    private static final String SETTINGS_KEY_PRIVACY_DATA_PRINT = "lyra.allow.privacy.data.print";

    private PrivacyUtils() {
    }

    /**
     * BKDR hash with seed 131, masked to 31 bits so it is never negative. For example, {1, 2}
     * gives 1*131+2 = 133. Null and empty both give 0.
     */
    private static long bkdrHash(byte[] bArr) {
        if (bArr == null) {
            return 0L;
        }
        if (bArr.length == 0) {
            return 0L;
        }
        long j = 0;
        for (byte b : bArr) {
            j = (j * 131) + (b & 255);
        }
        return j & Integer.MAX_VALUE;
    }

    private static String convertStringToHex(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            // Each char becomes at least two hex digits: 'a' gives "61", and chars above 0xFF give
            // more.
            sb.append(String.format("%02x", Integer.valueOf(c)));
        }
        return sb.toString();
    }

    // Shifts the digits between the first and last separator so the middle part is unreadable.
    public static String encryptIpAddr(String str) {
        if (DEBUG || str == null || str.isEmpty()) {
            return str;
        }
        // Input containing '.' is split on '.', anything else on ':'. At least two separators are
        // needed.
        char c = str.contains(".") ? '.' : ':';
        int firstIndex = str.indexOf(c);
        int lastIndex = str.lastIndexOf(c);
        if (firstIndex == -1 || lastIndex == -1 || firstIndex == lastIndex) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str);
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
            // A null address maps to the empty string.
            return encryptMacAddr("");
        }
        return encryptMacAddr(macAddress.toString());
    }

    public static String encryptPwdOrSsid(String str) {
        if (DEBUG || str == null || str.isEmpty()) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        // "password" becomes "p**rd" and "abc" becomes "a*".
        if (str.length() >= 4) {
            sb.append(str.charAt(0)).append("**").append(str.substring(str.length() - 2));
        } else {
            sb.append(str.charAt(0)).append("*");
        }
        return sb.toString();
    }

    public static String encryptUserData(byte[] bArr) {
        if (!DEBUG) {
            // Length is reported as 0 for null.
            return "{hash=" + bkdrHash(bArr) + ", len=" + (bArr == null ? 0 : bArr.length) + "}";
        }
        return Arrays.toString(bArr);
    }

    public static String encryptWifiAwareConnectToken(String str) {
        // "abcd" gives "61**64"; single-character input is returned as is.
        if (DEBUG || str == null || str.isEmpty() || str.length() < 2) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        String first = str.substring(0, 1);
        String last = str.substring(str.length() - 1);
        sb.append(convertStringToHex(first));
        sb.append("**");
        sb.append(convertStringToHex(last));
        return sb.toString();
    }

    public static void setDebug(@NonNull Context context, boolean z) {
        int i = Settings.System.getInt(context.getContentResolver(), SETTINGS_KEY_PRIVACY_DATA_PRINT, 0);
        // Either the flag or the setting equal to 1 turns raw output on, so the setting cannot
        // turn off a true flag.
        DEBUG = z || i == 1;
    }

    public static String encryptMacAddr(String str) {
        if (DEBUG || str == null || str.isEmpty()) {
            return str;
        }
        String[] parts = str.split(":");
        // Only six colon-separated groups are masked, as in "aa:bb:cc:dd:ee:ff" to
        // "aa:**:**:**:**:ff"; other forms pass through unchanged.
        if (parts.length != 6) {
            return str;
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
