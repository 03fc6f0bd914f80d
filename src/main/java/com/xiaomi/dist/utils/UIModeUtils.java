package com.xiaomi.dist.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

/**
 * Mi UI-mode type utils
 *
 */
@Keep
public final class UIModeUtils {
    private static final String TAG = "UIModeUtils";

    /**
     * The system properties.
     */
    private static final String SYSTEM_PROPERTIES = "android.os.SystemProperties";

    /**
     * The car ui mode
     */
    public static final String UI_MODE_TYPE_CAR = "car";

    /**
     * The desk ui mode
     */
    public static final String UI_MODE_TYPE_DESK = "desk";

    /**
     * The glasses ui mode
     */
    public static final String UI_MODE_TYPE_GLASSES = "glasses";

    /**
     * The normal ui mode
     */
    public static final String UI_MODE_TYPE_NORMAL = "normal";

    /**
     * The phone ui mode
     */
    public static final String UI_MODE_TYPE_PHONE = "phone";

    /**
     * The sound ui mode
     */
    public static final String UI_MODE_TYPE_SOUND = "sound";

    /**
     * The tablet ui mode
     */
    public static final String UI_MODE_TYPE_TABLET = "tablet";

    /**
     * The television ui mode
     */
    public static final String UI_MODE_TYPE_TELEVISION = "tv";

    /**
     * The unknown ui mode
     */
    public static final String UI_MODE_TYPE_UNKNOWN = "unknown";

    /**
     * The watch ui mode
     */
    public static final String UI_MODE_TYPE_WATCH = "watch";

    /**
     * This is used to cache ui mode
     */
    private static String sUiModeType;

    /**
     * Return whether the UI mode type is tablet.
     *
     * @param context The Context.
     * @return true if the UI mode type is tablet, otherwise false.
     */
    public static boolean isTablet(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_TABLET);
    }

    /**
     * Reads the build characteristics property directly and bypasses the uiMode cache. Any value
     * containing "tablet" anywhere in it matches.
     */
    private static boolean isTablet() {
        String deviceType = getSystemProperty("ro.build.characteristics", "");
        return deviceType != null && deviceType.contains("tablet");
    }

    private UIModeUtils() {
        // Intentionally empty.
    }

    /**
     * Any failure, including the class not being present, is logged and turned into defaultValue
     * instead of propagating.
     */
    private static Object callMethod(
            final String methodName, final Class<?>[] parameterTypes, final Object defaultValue, final Object... args) {
        try {
            Class<?> systemPropertiesClass = Class.forName(SYSTEM_PROPERTIES);
            return callStaticObjectMethod(systemPropertiesClass, methodName, parameterTypes, args);
        } catch (Exception e) {
            Log.e(TAG, "callMethod exception: " + e.getMessage());
            return defaultValue;
        }
    }

    /**
     * Invokes with a null receiver, so only static methods can be called. A null parameterTypes
     * selects the no-argument overload and ignores args.
     */
    private static Object callStaticObjectMethod(
            final Class<?> receiverClass,
            final String methodName,
            final Class<?>[] parameterTypes,
            final Object... args)
            throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        Method method;
        if (parameterTypes == null) {
            method = receiverClass.getDeclaredMethod(methodName);
            method.setAccessible(true);
            return method.invoke(null);
        }
        method = receiverClass.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    /**
     * Calls the one-argument get(String). defaultValue is not passed to it and is returned only
     * when reflection fails.
     */
    private static synchronized String getSystemProperty(final String key, final String defaultValue) {
        return (String) callMethod("get", new Class[] { String.class }, defaultValue, key);
    }

    /**
     * Return whether the UI mode type is equal to the given type.
     *
     * @param context The Context.
     * @param type    The UI mode type.
     * @return true if the UI mode type is equal to the given type, otherwise false.
     */
    public static boolean is(@NonNull Context context, @NonNull String type) {
        // Null for either argument fails fast here, before the cached mode is consulted.
        Objects.requireNonNull(context);
        Objects.requireNonNull(type);
        return type.equals(uiMode(context));
    }

    /**
     * Return whether the UI mode type is car mode.
     *
     * @param context The Context.
     * @return true if the UI mode type is "{@link #UI_MODE_TYPE_CAR}",otherwise false.
     */
    public static boolean isCar(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_CAR);
    }

    /**
     * Return whether the UI mode type is desk mode.
     *
     * @param context The Context.
     * @return true if the UI mod type is "{@link #UI_MODE_TYPE_DESK}",otherwise false.
     */
    public static boolean isDesk(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_DESK);
    }

    /**
     * Return whether the UI mode type is glasses mode.
     *
     * @param context The Context.
     * @return true if the UI mod type is "{@link #UI_MODE_TYPE_GLASSES}",otherwise false.
     */
    public static boolean isGlasses(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_GLASSES);
    }

    /**
     * Car is detected by the automotive system feature, not by the platform car mode type.
     */
    private static boolean isMiAutomotive(@NonNull Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE);
    }

    private static boolean isMiGlasses(@NonNull Context context) {
        String deviceType = getSystemProperty("ro.build.characteristics", "");
        return deviceType != null && deviceType.contains("glasses");
    }

    /**
     * A non-empty ro.miui.ui.version.code value marks a phone unless the characteristics say
     * tablet.
     */
    private static boolean isMiPhone() {
        String versionCode = getSystemProperty("ro.miui.ui.version.code", "");
        return !TextUtils.isEmpty(versionCode) && !isTablet();
    }

    /**
     * Return whether the UI mode type is phone mode.
     *
     * @param context The Context.
     * @return true if the UI mod type is "{@link #UI_MODE_TYPE_PHONE}",otherwise false.
     */
    public static boolean isPhone(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_PHONE);
    }

    /**
     * Return whether the UI mode type is sound mode.
     *
     * @param context The Context.
     * @return true if the UI mod type is "{@link #UI_MODE_TYPE_SOUND}",otherwise false.
     */
    public static boolean isSound(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_SOUND);
    }

    /**
     * Return whether the UI mode type is tv mode.
     *
     * @param context The Context.
     * @return true if the UI mod type is "{@link #UI_MODE_TYPE_TELEVISION}",otherwise false.
     */
    public static boolean isTV(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_TELEVISION);
    }

    /**
     * Return whether the UI mode type is watch mode.
     *
     * @param context The Context.
     * @return true if the UI mod type is "{@link #UI_MODE_TYPE_WATCH}",otherwise false.
     */
    public static boolean isWatch(@NonNull Context context) {
        return is(context, UI_MODE_TYPE_WATCH);
    }

    /**
     * Return UI mode type.
     *
     * @param context The Context.
     * @return
     *         {@link #UI_MODE_TYPE_CAR},
     *         {@link #UI_MODE_TYPE_DESK},
     *         {@link #UI_MODE_TYPE_GLASSES},
     *         {@link #UI_MODE_TYPE_PHONE},
     *         {@link #UI_MODE_TYPE_TABLET},
     *         {@link #UI_MODE_TYPE_TELEVISION},
     *         {@link #UI_MODE_TYPE_UNKNOWN},
     *         {@link #UI_MODE_TYPE_WATCH}.
     */
    @NonNull
    public static String uiMode(@NonNull Context context) {
        Objects.requireNonNull(context);

        // The first non-empty result is kept for the life of the process. Later calls return it
        // without looking at the given context.
        if (!TextUtils.isEmpty(sUiModeType)) {
            return sUiModeType;
        }

        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Unknown is cached too, so a missing UiModeManager is never retried.
        if (uiModeManager == null) {
            sUiModeType = UI_MODE_TYPE_UNKNOWN;
            return UI_MODE_TYPE_UNKNOWN;
        }

        // Desk, television and watch come straight from the platform mode type. Where default sits
        // among the cases does not change which label matches.
        switch (uiModeManager.getCurrentModeType()) {
            case Configuration.UI_MODE_TYPE_DESK:
                sUiModeType = UI_MODE_TYPE_DESK;
                return UI_MODE_TYPE_DESK;
            default:
                // Checked in this order: phone, tablet, automotive feature, glasses. isMiPhone
                // already excludes tablets, so a device with a version code and "tablet"
                // characteristics ends up as tablet.
                if (isMiPhone()) {
                    sUiModeType = UI_MODE_TYPE_PHONE;
                } else if (isTablet()) {
                    sUiModeType = UI_MODE_TYPE_TABLET;
                } else if (isMiAutomotive(context)) {
                    sUiModeType = UI_MODE_TYPE_CAR;
                } else if (isMiGlasses(context)) {
                    sUiModeType = UI_MODE_TYPE_GLASSES;
                } else {
                    sUiModeType = UI_MODE_TYPE_UNKNOWN;
                }
                break;
            case Configuration.UI_MODE_TYPE_TELEVISION:
                sUiModeType = UI_MODE_TYPE_TELEVISION;
                return UI_MODE_TYPE_TELEVISION;
            case Configuration.UI_MODE_TYPE_WATCH:
                sUiModeType = UI_MODE_TYPE_WATCH;
                return UI_MODE_TYPE_WATCH;
        }
        return sUiModeType;
    }
}
