/*
 * Logging wrappers that send every message to the Log utility under the single TAG_GOVERNOR tag,
 * with methodName()'s result as a prefix. The e overloads forward a Throwable, or null when none
 * is given, and the others forward the format and its arguments unchanged.
 */
package com.ixleria.wifi.util;

import com.xiaomi.continuity.netbus.utils.Log;

public class LogHelper {
    public static final String TAG_GOVERNOR = "lyra-WifiGovernor";

    private static String methodName() {
        return "";
    }

    public static void e(String message, Throwable t, Object... args) {
        Log.e(TAG_GOVERNOR, new StringBuilder().append(methodName()).append(message).toString(), t, args);
    }

    public static void e(String format, Object... args) {
        Log.e(TAG_GOVERNOR, new StringBuilder().append(methodName()).append(format).toString(), null, args);
    }

    public static void e(Throwable t) {
        // Logs only the throwable, with no message text and no format arguments.
        Log.e(TAG_GOVERNOR, methodName(), t, new Object[0]);
    }

    public static void d(String format, Object... args) {
        Log.d(TAG_GOVERNOR, methodName() + format, args);
    }

    public static void i(String format, Object... args) {
        Log.i(TAG_GOVERNOR, methodName() + format, args);
    }

    public static void v(String format, Object... args) {
        Log.v(TAG_GOVERNOR, methodName() + format, args);
    }

    public static void w(String format, Object... args) {
        Log.w(TAG_GOVERNOR, methodName() + format, args);
    }
}
