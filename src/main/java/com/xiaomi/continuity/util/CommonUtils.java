package com.xiaomi.continuity.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

/**
 * Log masking and system-setting reads shared by the continuity services.
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /** Keeps the first and last 4 characters, masking the rest. */
    public static String desensitize(String str) {
        return desensitize(str, 4, 4);
    }

    public static String desensitize(String str, int head, int tail) {
        if (str == null || str.length() <= head + tail) {
            return str;
        }
        return str.substring(0, head) + "****" + str.substring(str.length() - tail);
    }

    /** Keeps the first character of a device name. */
    public static String encryptDeviceName(String name) {
        return desensitize(name, 1, 0);
    }

    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** A setting of content://settings/{system,secure,global}/NAME; other URIs read as defValue. */
    public static int getSystemSettingIntValue(Context context, Uri uri, int defValue) {
        List<String> segments = uri.getPathSegments();
        if (!Settings.AUTHORITY.equals(uri.getAuthority()) || segments.size() != 2) {
            return defValue;
        }
        ContentResolver resolver = context.getContentResolver();
        String name = segments.get(1);
        switch (segments.get(0)) {
            case "system":
                return Settings.System.getInt(resolver, name, defValue);
            case "secure":
                return Settings.Secure.getInt(resolver, name, defValue);
            case "global":
                return Settings.Global.getInt(resolver, name, defValue);
            default:
                return defValue;
        }
    }

    public static boolean isSystemSettingEnabled(Context context, Uri uri) {
        return getSystemSettingIntValue(context, uri, 0) == 1;
    }

    public static Boolean isSystemSettingEnabledV2(Context context, Uri uri, boolean defValue) {
        return getSystemSettingIntValue(context, uri, defValue ? 1 : 0) == 1;
    }
}
