/*
 * Reads the ro.miui.region system property and treats the build as a China build when the property
 * is missing or "CN".
 */
package com.ixleria.wifi.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.utils.PropertyUtils;

public class RegionUtil {
    /**
     * 返回区域信息
     */
    @Nullable
    public static String getRegion() {
        String value = PropertyUtils.getSystemProperty("ro.miui.region");
        LogHelper.d(value);
        return value;
    }

    /**
     * 返回是否是国内版本
     */
    public static boolean isCnBuild() {
        String region = getRegion();
        // A null or empty region counts as CN, and "cn" also matches because case is ignored.
        if (TextUtils.isEmpty(region) || "CN".equalsIgnoreCase(region)) {
            return true;
        }
        return false;
    }
}
