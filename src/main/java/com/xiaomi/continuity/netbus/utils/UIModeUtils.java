/*
 * Classifies the device into one form-factor string (phone, pad, tv, automotive, watch, glasses,
 * sound or unknown) from system properties and a package-manager feature, and answers is-checks
 * against it. uiMode runs a fixed-priority chain of detectors once and caches the answer in a
 * static field. Every later query, whether through is or the isX helpers, reuses that first answer
 * for the life of the process.
 */
package com.xiaomi.continuity.netbus.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.Objects;

@Keep
public final class UIModeUtils {
    public static final String UI_MODE_TYPE_PHONE = "phone";
    public static final String UI_MODE_TYPE_TABLET = "pad";
    public static final String UI_MODE_TYPE_TELEVISION = "tv";
    public static final String UI_MODE_TYPE_CAR = "automotive";
    public static final String UI_MODE_TYPE_WATCH = "watch";
    public static final String UI_MODE_TYPE_GLASSES = "glasses";
    public static final String UI_MODE_TYPE_SOUND = "sound";
    public static final String UI_MODE_TYPE_DESK = "desk";
    public static final String UI_MODE_TYPE_UNKNOWN = "unknown";
    public static final String UI_MODE_TYPE_NORMAL = "normal";

    private static final String TABLET_FLAG = "tablet";
    /**
     * Cached result of uiMode; it is null until the first detection and is not reassigned
     * afterwards.
     */
    private static String sUiModeType;

    private UIModeUtils() {
    }

    public static boolean isTablet(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_TABLET);
    }

    /**
     * Compares the requested type with the cached mode by exact string equality. "tablet" is
     * accepted as an alias for "pad", so is(ctx, "tablet") on a device detected as "pad" returns
     * true, while "Pad" would not match.
     */
    public static boolean is(@NonNull Context context, @NonNull String type) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(type);
        String uiMode = uiMode(context);
        if (TABLET_FLAG.equals(type)) {
            type = UI_MODE_TYPE_TABLET;
        }
        if (type.equals(uiMode)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCar(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_CAR);
    }

    public static boolean isDesk(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_DESK);
    }

    public static boolean isGlasses(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_GLASSES);
    }

    public static boolean isPhone(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_PHONE);
    }

    public static boolean isSound(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_SOUND);
    }

    public static boolean isTV(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_TELEVISION);
    }

    public static boolean isWatch(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_WATCH);
    }

    private static boolean isTablet() {
        // Matches by substring, so a characteristics value such as "tablet,nosdcard" still counts;
        // a null property counts as not a tablet.
        String characteristics = PropertyUtils.getSystemProperty("ro.build.characteristics");
        if (characteristics != null && characteristics.contains("tablet")) {
            return true;
        }
        return false;
    }

    private static boolean isMiAutomotive(@NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        // A missing PackageManager is treated as not automotive rather than failing.
        if (pm == null) {
            return false;
        }
        return pm.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE);
    }

    /**
     * Phone means the UI version-code property is non-empty and the build is not a tablet. That
     * tablet exclusion is what lets uiMode's second branch report "pad" on such builds.
     */
    private static boolean isMiPhone() {
        String miuiUiVersionCode = PropertyUtils.getSystemProperty("ro.miui.ui.version.code");
        if (TextUtils.isEmpty(miuiUiVersionCode)) {
            return false;
        }
        if (isTablet()) {
            return false;
        }
        return true;
    }

    private static boolean isXiaoAiTongXue() {
        String productName = PropertyUtils.getSystemProperty("ro.product.brand");
        if (productName != null && productName.contains("XiaoAiTongXue")) {
            return true;
        }
        return false;
    }

    private static boolean isMiWatch(@NonNull Context context) {
        String watch = PropertyUtils.getSystemProperty("ro.build.characteristics");
        if (watch != null && watch.contains("watch")) {
            return true;
        }
        return false;
    }

    private static boolean isMiGlasses(@NonNull Context context) {
        String glasses = PropertyUtils.getSystemProperty("ro.build.characteristics");
        if (glasses != null && glasses.contains("glasses")) {
            return true;
        }
        return false;
    }

    private static boolean isMiTv() {
        String characteristics = PropertyUtils.getSystemProperty("ro.build.characteristics");
        // Substring test: any characteristics value containing "tv" qualifies.
        if (characteristics != null && characteristics.contains("tv")) {
            return true;
        }
        return false;
    }

    public static @NonNull
    String uiMode(@NonNull Context context) {
        Objects.requireNonNull(context);
        // This is an empty check rather than a null check; since every constant assigned below is
        // non-empty, a computed mode is returned without detecting again.
        if (!TextUtils.isEmpty(sUiModeType)) {
            return sUiModeType;
        }

        // The first detector that matches wins, so a device whose characteristics contain both
        // "tv" and "watch" is reported as "tv", and a device matching nothing falls through to
        // "unknown". Only the automotive check reads the context.
        if (isMiPhone()) {
            sUiModeType = UI_MODE_TYPE_PHONE;
        } else  if (isTablet()) {
            sUiModeType = UI_MODE_TYPE_TABLET;
        } else if (isXiaoAiTongXue()) {
            sUiModeType = UI_MODE_TYPE_SOUND;
        } else if (isMiTv()) {
            sUiModeType = UI_MODE_TYPE_TELEVISION;
        } else if (isMiAutomotive(context)) {
            sUiModeType = UI_MODE_TYPE_CAR;
        } else if (isMiGlasses(context)) {
            sUiModeType = UI_MODE_TYPE_GLASSES;
        } else if (isMiWatch(context)) {
            sUiModeType = UI_MODE_TYPE_WATCH;
        } else{
            sUiModeType = UI_MODE_TYPE_UNKNOWN;
        }
        return sUiModeType;
    }
}
