package com.xiaomi.continuity.netbus.utils;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * System property (android.os.SystemProperties) and Settings.System access.
 */
public class PropertyUtils {
    private static final String PROP_ROM_VERSION = "ro.build.version.incremental";

    /** Returns the property's value, "" when it is not set. */
    public static String getSystemProperty(String key) {
        return SystemProperties.get(key);
    }

    public static String getSystemProperty(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static boolean getSystemPropertyBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    public static int getSystemPropertyInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static boolean hasProperty(String key) {
        return !TextUtils.isEmpty(SystemProperties.get(key));
    }

    public static void setSystemProperty(String key, String value) {
        SystemProperties.set(key, value);
    }

    public static int getSettingsInt(Context context, String key, int def) {
        return Settings.System.getInt(context.getContentResolver(), key, def);
    }

    public static String getMiuiRomVersion() {
        return getSystemProperty(PROP_ROM_VERSION);
    }
}
