/*
 * Classifies the device from system properties and package-manager features: MIUI presence,
 * automotive, box, glasses, sound box and TV.
 */
package com.ixleria.wifi.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.xiaomi.continuity.netbus.utils.PropertyUtils;

public class DeviceUtil {
    /**
     * Read once at class load and lower-cased; every check except isMiGlasses uses this cached
     * copy.
     */
    private static final String BUILD_CHARACTERISTICS =
            PropertyUtils.getSystemProperty("ro.build.characteristics").toLowerCase();

    public static boolean isMIUIPlatform() {
        // True whenever the version-code property is non-empty; its value is not inspected.
        return !TextUtils.isEmpty(PropertyUtils.getSystemProperty("ro.miui.ui.version.code"));
    }

    public static boolean isMiAutomotive(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE);
    }

    public static boolean isMiBox() {
        return BUILD_CHARACTERISTICS.contains("mbx")
                || BUILD_CHARACTERISTICS.contains("stb");
    }

    /**
     * Reads the property afresh and matches case-sensitively, unlike the cached checks.
     */
    public static boolean isMiGlasses() {
        String characteristics = PropertyUtils.getSystemProperty("ro.build.characteristics");
        return characteristics != null && characteristics.contains("glasses");
    }

    public static boolean isMiSoundBox() {
        // BUILD_CHARACTERISTICS is lower-cased, so compare ignoring case
        return "MiSoundBox".equalsIgnoreCase(BUILD_CHARACTERISTICS);
    }

    /**
     * True for any characteristics value containing "tv", or for any box match such as "mbx".
     */
    public static boolean isMiTv() {
        return BUILD_CHARACTERISTICS.contains("tv") || isMiBox();
    }
}
