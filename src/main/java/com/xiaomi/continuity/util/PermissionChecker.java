/*
 * Decides whether the current binder caller may use a continuity feature, returning 0 when allowed
 * and an error code otherwise. The checkPermissions overloads return 0 at once when the debug
 * permission switch is on or the call comes from uid 1000. Otherwise they build an AppInfo for the
 * caller and ask PermissionUtil for a Java-side permission code. Only when that code is not 0 do
 * they fall back to a native check, whose result becomes the answer. The serviceId variants pass
 * the service id into the native check, and the one- and two-argument forms check the internal
 * bind permission with no package name.
 */
package com.xiaomi.continuity.util;

import android.content.Context;
import android.os.Binder;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.identity.miwear.FreqChangeFormatter;
import com.xiaomi.continuity.netbus.NetBusManagerNative;
import com.xiaomi.continuity.netbus.appinfo.AppInfo;
import com.xiaomi.continuity.netbus.appinfo.PackageUtil;
import com.xiaomi.continuity.netbus.appinfo.PermissionAuth;
import com.xiaomi.continuity.netbus.appinfo.PermissionSwitch;
import com.xiaomi.continuity.netbus.appinfo.PermissionUtil;
import com.xiaomi.continuity.netbus.utils.Log;

import text.StringFormatter;

import java.util.Objects;
import java.util.Optional;

public class PermissionChecker {
    public static final String PERMISSION_DENIED = "permission denied";
    private static final String TAG = "message-center-DevicePermissionUtil";

    /**
     * Native-only check; a null appInfo throws NullPointerException before the native call.
     */
    public static int checkPermission(@NonNull AppInfo appInfo) {
        Objects.requireNonNull(appInfo);
        return NetBusManagerNative.nativeCheckPermission(appInfo);
    }

    public static int checkPermissions(Context context, String packageName, String permission) {
        if (PermissionSwitch.getPermissionAbility()) {
            Log.d(TAG, "Debug version has permission.");
            return 0;
        }
        // getCallingUid and getCallingPid describe the remote caller only while an incoming binder
        // call is being handled on this thread; elsewhere they return this process's own ids.
        int callingUid = Binder.getCallingUid();
        if (callingUid == 1000) {
            Log.d(TAG, "skip check permission for SYSTEM_UID.");
            return 0;
        }
        AppInfo appInfo = PackageUtil.generateAppInfo(context, callingUid, Binder.getCallingPid(), packageName);
        // A caller that cannot be resolved fails with 1010004 before any permission lookup.
        if (appInfo == null) {
            Log.e(TAG, "AppInfo get failed." + packageName);
            return 1010004;
        }
        Optional<PermissionAuth> permissionAuth = PermissionUtil.checkPermission(context, appInfo.getAppId(), permission);
        int permissionCode = permissionAuth.get().getPermissionCode();
        Log.d(TAG, StringFormatter.format(permissionCode, "appPermission: "));
        // Only the Java-side check can grant on its own; a non-zero code is not final, because the
        // native check may still allow the caller.
        if (permissionCode == 0) {
            return 0;
        }
        int nativeResult = checkPermission(appInfo);
        // A denial is logged with both codes, but only the native result is returned.
        if (nativeResult != 0) {
            Log.e(TAG, "permission denied. reason: " + appInfo.getAppId() + " " + permissionAuth.get().getPermissionPrompt() + ", java: " + permissionCode + ", native: " + nativeResult);
        }
        return nativeResult;
    }

    /**
     * Same flow as the three-argument form, but the native check also takes service id serviceId, which
     * must be non-null.
     */
    public static int checkPermissions(Context context, String packageName, String permission, String serviceId) {
        if (PermissionSwitch.getPermissionAbility()) {
            Log.d(TAG, "Debug version has permission.");
            return 0;
        }
        int callingUid = Binder.getCallingUid();
        if (callingUid == 1000) {
            Log.d(TAG, "skip check permission for SYSTEM_UID.");
            return 0;
        }
        AppInfo appInfo = PackageUtil.generateAppInfo(context, callingUid, Binder.getCallingPid(), packageName);
        if (appInfo == null) {
            Log.e(TAG, "AppInfo get failed." + packageName);
            return 1010004;
        }
        Optional<PermissionAuth> permissionAuth = PermissionUtil.checkPermission(context, appInfo.getAppId(), permission);
        int permissionCode = permissionAuth.get().getPermissionCode();
        Log.i(TAG, FreqChangeFormatter.format(permissionCode, "appPermission: ", " service: ", serviceId));
        if (permissionCode == 0) {
            return 0;
        }
        // This call is where the two-argument form differs: the native check also takes serviceId.
        int nativeResult = checkPermission(appInfo, serviceId);
        if (nativeResult != 0) {
            Log.e(TAG, "service: " + serviceId + "permission denied. reason: " + appInfo.getAppId() + " " + permissionAuth.get().getPermissionPrompt() + ", java: " + permissionCode + ", native: " + nativeResult);
        }
        return nativeResult;
    }

    public static int checkPermissions(Context context) {
        // Checks the caller against the internal bind permission, with null for packageName.
        return checkPermissions(context, (String) null, "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
    }

    /**
     * Both arguments are required; a null in either throws NullPointerException before the native
     * call.
     */
    public static int checkPermission(@NonNull AppInfo appInfo, @NonNull String serviceId) {
        Objects.requireNonNull(appInfo);
        Objects.requireNonNull(serviceId);
        return NetBusManagerNative.nativeCheckPermissionWithServiceId(appInfo, serviceId);
    }

    /**
     * Service-scoped form of checkPermissions(Context): the same permission and null package, plus
     * serviceId for the native step.
     */
    public static int checkPermissions(Context context, String serviceId) {
        return checkPermissions(context, (String) null, "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL", serviceId);
    }
}
