package app.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Checks for device feature availability.
 */
@KeepForSdk
public final class DeviceFeatures {

    /**
     * Null means not yet queried. Once set, this class never resets it, so the first answer holds
     * for the process lifetime.
     */
    @Nullable
    public static Boolean watchCache;
    @Nullable
    public static Boolean cnCache;
    @Nullable
    public static Boolean carCache;
    @Nullable
    public static Boolean tvCache;

    /**
     * Checks whether the current device is running in a watch device. This method caches the result
     *
     * @param context to access packageManager
     * @return true if it is a watch.
     */
    @TargetApi(20)
    @KeepForSdk
    public static boolean isWatch(@NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Only the first call queries the PackageManager. Later calls return the cached value,
        // whatever context they pass.
        if (watchCache == null) {
            watchCache = packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH);
        }
        return watchCache.booleanValue();
    }

    /**
     * Checks whether the current watch device has the "cn.google" feature. This method caches
     * the result.
     *
     * @param context to access packageManager
     */
    @TargetApi(26)
    @KeepForSdk
    public static void checkCnFeature(@NonNull Context context) {
        // Only watches are queried, so on other devices cnCache stays null.
        if (isWatch(context)) {
            if (cnCache == null) {
                PackageManager packageManager = context.getPackageManager();
                cnCache = packageManager.hasSystemFeature("cn.google");
            }
        }
    }
}
