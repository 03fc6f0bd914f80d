/*
 * Works out this device's identity from UI-mode checks, system properties, settings and a content
 * provider: a numeric type code, an id string and a display name. getDeviceType(Context) is the
 * hub. getDeviceId, getDeviceName and both change observers branch on its code, and the first
 * nonzero code it finds is kept in sDeviceType for the life of the process. Each type reads its
 * name from its own source, and a null or empty result is turned into "unknown".
 * IS_INTERNATIONAL_MI_TV is computed once, when the class loads, and decides which settings table
 * a TV name comes from.
 */
package com.xiaomi.continuity.identity.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import device.id.DeviceIdHelper;
import com.xiaomi.continuity.netbus.appinfo.PackageUtil;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.netbus.utils.PropertyUtils;
import com.xiaomi.continuity.netbus.utils.UIModeUtils;

import java.lang.reflect.Method;

public class DeviceInfo {
    private static final String TAG = "NetBusDeviceInfo";

    public static final String SOUND_DEVICE_PROVIDER_PKG_NAME = "com.xiaomi.micolauncher";
    public static final String SOUND_DEVICE_NAME_CONTENT = "content://com.xiaomi.smarthome.ui.smart_home_provider/current_device_info";
    public static final String TV_CN_NAME = "dk_device_name";
    public static final String TV_GLOBAL_NAME = "device_name";
    // value = true, return true
    // value = false, return false
    // otherwise: region empty or cn, return false
    // otherwise: other regions, return true
    public static final boolean IS_INTERNATIONAL_MI_TV = isInternationalMiTV();
    private static final String DEVICE_ID_FROM_DID = "persist.device.did";
    private static final String DEVICE_NAME_OF_WATCH = "ro.product.marketname";

    /**
     * Cached type code. A result of 0 is never stored, so getDeviceType(Context) runs the checks
     * again on each call until one of them matches.
     */
    private static int sDeviceType;
    private static Class<?> sMiuiSettingSystem;

    /**
     * Returns only the cache, so it stays 0 until some caller has run getDeviceType(Context) and
     * one of its checks matched.
     */
    public static int getDeviceType() {
        return sDeviceType;
    }

    /**
     * The checks run in a fixed order and the first match wins: isPhone 1, isTablet 2, isTV 3,
     * isSound 5, isCar 8, isGlasses 18, isWatch 19. A device that passes both isPhone and isTV
     * therefore gets 1.
     */
    public static int getDeviceType(@NonNull Context context) {
        if (sDeviceType != 0) {
            return sDeviceType;
        }
        if (UIModeUtils.isPhone(context)) {
            sDeviceType = 1;
            return 1;
        }
        if (UIModeUtils.isTablet(context)) {
            sDeviceType = 2;
            return 2;
        }
        if (UIModeUtils.isTV(context)) {
            sDeviceType = 3;
            return 3;
        }
        if (UIModeUtils.isSound(context)) {
            sDeviceType = 5;
            return 5;
        }
        if (UIModeUtils.isCar(context)) {
            sDeviceType = 8;
            return 8;
        }
        if (UIModeUtils.isGlasses(context)) {
            sDeviceType = 18;
            return 18;
        }
        if (UIModeUtils.isWatch(context)) {
            sDeviceType = 19;
            return 19;
        }
        // No check matched, so 0 is returned without being cached. getDeviceName maps 0 to
        // "unknown" and both observers register nothing for it.
        return 0;
    }

    /**
     * For type 19 a non-empty persist.device.did property is returned as is. Otherwise the
     * DeviceIdHelper id gets build fields appended with no separators, so id "A", hardware "H",
     * brand "B", product "P" and model "M" give "AHBPM". An empty helper id returns "unknown" with
     * no suffix.
     */
    @NonNull
    public static String getDeviceId(@NonNull Context context) {
        if (getDeviceType(context) == 19) {
            String deviceId = SystemProperties.get(DEVICE_ID_FROM_DID);
            if (!deviceId.isEmpty()) {
                return deviceId;
            }
        }
        String deviceId = DeviceIdHelper.getDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            return "unknown";
        }
        String type = Build.DEVICE;
        // cars other than "watt"/"hertz" use Build.DEVICE in place of Build.MODEL
        if (UIModeUtils.isCar(context) && !type.equalsIgnoreCase("watt") && !type.equalsIgnoreCase("hertz")) {
            return new StringBuilder(deviceId).append(Build.HARDWARE).append(Build.BRAND).append(Build.PRODUCT).append(type).toString();
        }
        StringBuilder builder = new StringBuilder(deviceId).append(Build.HARDWARE)
                .append(Build.BRAND).append(Build.PRODUCT);
        return builder.append(Build.MODEL).toString();
    }

    /**
     * Callers never get null here: type 0, or a source that returns null or empty, yields
     * "unknown".
     */
    @NonNull
    public static String getDeviceName(@NonNull Context context) {
        String deviceName;
        switch (getDeviceType(context)) {
            case 1:
            case 2:
                deviceName = getMiPhoneName(context);
                break;

            case 19:
                deviceName = getMiWatchName(context);
                break;

            case 3:
                deviceName = getMiTVName(context);
                break;

            case 5:
                deviceName = getMiSoundName(context);
                break;

            case 8: {
                deviceName = getDeviceNameFromSettings(context);
                break;
            }

            case 18: {
                deviceName = getDeviceNameFromSettings(context);
                break;
            }

            default:
                deviceName = null;
        }

        Log.d(TAG, "getDeviceName: " + deviceName);
        return TextUtils.isEmpty(deviceName) ? "unknown" : deviceName;
    }

    @Nullable
    private static String getDeviceNameFromSettings(@NonNull Context context) {
        return Settings.Global.getString(context.getContentResolver(), DeviceInfo.TV_GLOBAL_NAME);
    }

    /**
     * Calls a static getDeviceName(Context) on android.provider.MiuiSettings$System through
     * reflection. The Class is cached, but the Method is looked up again on every call. Any
     * failure, such as the class or method being absent, is logged and returns null.
     */
    @Nullable
    @SuppressLint("PrivateApi")
    private static String getMiPhoneName(@NonNull Context context) {
        String name = null;
        try {
            if (sMiuiSettingSystem == null) {
                sMiuiSettingSystem = Class.forName("android.provider.MiuiSettings$System");
            }
            Method getDeviceName = sMiuiSettingSystem.getMethod("getDeviceName", Context.class);
            name = (String) getDeviceName.invoke(sMiuiSettingSystem, context);

        } catch (Exception ex) {
            Log.e(TAG, "getMiPhoneName: " + ex.getMessage());
        }
        return name;
    }

    /**
     * Reads the device_name column of the first row from the sound provider, but only after
     * checking that the provider's package is installed. A missing package, a null cursor, no rows
     * or an absent column all give null.
     */
    @Nullable
    private static String getMiSoundName(@NonNull Context context) {
        ApplicationInfo micolauncherInfo = null;
        micolauncherInfo = PackageUtil.getApplicationInfo(context, DeviceInfo.SOUND_DEVICE_PROVIDER_PKG_NAME, PackageManager.GET_PROVIDERS);
        if (micolauncherInfo == null) {
            Log.w(TAG, "provider appInfo is null，return");
            return null;
        }

        String name = null;
        Uri audio = Uri.parse(DeviceInfo.SOUND_DEVICE_NAME_CONTENT);
        Cursor cursor = context.getContentResolver().query(audio, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("device_name");

            // getColumnIndex returns -1 for an unknown column, and this guard skips it.
            if (nameIndex >= 0) {
                name = cursor.getString(nameIndex);
            }
        }
        cursor.close();
        return name;
    }

    /**
     * When IS_INTERNATIONAL_MI_TV is true the name comes from global settings key "device_name";
     * otherwise it comes from system settings key "dk_device_name".
     */
    @Nullable
    private static String getMiTVName(@NonNull Context context) {
        return DeviceInfo.IS_INTERNATIONAL_MI_TV
                ? Settings.Global.getString(context.getContentResolver(), DeviceInfo.TV_GLOBAL_NAME)
                : Settings.System.getString(context.getContentResolver(), DeviceInfo.TV_CN_NAME);
    }

    /**
     * The market-name property is used first; null or empty falls back to Build.MODEL.
     */
    @Nullable
    private static String getMiWatchName(@NonNull Context context) {
        String watchName = PropertyUtils.getSystemProperty(DEVICE_NAME_OF_WATCH);
        return watchName == null || watchName.isEmpty() ? Build.MODEL : watchName;
    }

    public static int getDeviceGenerationType(@NonNull Context context) {
        if (TextUtils.equals("full", "full")) {
            return 1;
        }
        if (TextUtils.equals("full", "lite")) {
            return 2;
        }

        return 0;
    }

    public static boolean isGlobalBuildVersion() {
        return TextUtils.equals("global", "global");
    }

    public static boolean isInternalBuildVersion() {
        return TextUtils.equals("global", "cn");
    }

    /**
     * Runs once, during class initialization, to set the static field above. The comparisons are
     * exact, so a region of "CN" in upper case counts as another region and returns true.
     */
    private static boolean isInternationalMiTV() {
        String result = PropertyUtils.getSystemProperty("ro.mitv.product.overseas");
        String region = PropertyUtils.getSystemProperty("ro.boot.region");
        if (TextUtils.equals(result, "true")) {
            return true;
        }
        if (TextUtils.equals(result, "false")) {
            return false;
        }
        if (TextUtils.equals("", region) || TextUtils.equals("cn", region)) {
            return false;
        }
        return true;
    }
}
