/*
 * Reads a system property through reflection on android.os.SystemProperties to decide whether
 * permission checks are bypassed. PermissionUtil.checkSameProcess calls it and treats true as an
 * unconditional success.
 */
package com.xiaomi.continuity.netbus.appinfo;

import com.xiaomi.continuity.netbus.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

public class PermissionSwitch {

    private static final String TAG = "PermissionSwitch";

    private static final String CLASS_FOR_SYSTEM_PROP = "android.os.SystemProperties";
    private static final String PROP_PERMISSION_SWITCH_KEY = "lyra.permission.switch";
    private static final String PROP_PERMISSION_SWITCH_OPEN_VALUE = "1";

    /**
     * Reads the property again on every call, with no caching. It returns true only when the value
     * is exactly "1". A missing class, a missing method or a failed invocation leaves the default
     * false.
     */
    public static boolean getPermissionAbility() {
        boolean isPermissionOpen = false;
        Class systemClassForName = null;
        try {
            systemClassForName = Class.forName(CLASS_FOR_SYSTEM_PROP);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getPermissionAbility ClassNotFoundException : " + e.getMessage());
        }
        if (systemClassForName != null) {
            try {
                Method method = systemClassForName.getDeclaredMethod("get", String.class);
                method.setAccessible(true);
                Object invoker = method.invoke(null, PROP_PERMISSION_SWITCH_KEY);
                // Objects.equals tolerates a null result from invoke and gives false instead of
                // throwing.
                isPermissionOpen = Objects.equals(invoker, PROP_PERMISSION_SWITCH_OPEN_VALUE);
                if (isPermissionOpen) {
                    Log.d(TAG, "getPermissionAbility " + PROP_PERMISSION_SWITCH_KEY + " open");
                    return true;
                }
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                Log.e(TAG, "getPermissionAbility error : " + e.getMessage());
            }
        }
        Log.d(TAG, "getPermissionAbility default " + isPermissionOpen);
        return isPermissionOpen;
    }
}
