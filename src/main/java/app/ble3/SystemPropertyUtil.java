package app.ble3;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

import uwb3.HexUtil;

/**
 * System properties through the platform's android.os.SystemProperties, the user's consent flags,
 * and the hex form of byte arrays for logs.
 */
public final class SystemPropertyUtil {
    private SystemPropertyUtil() {}

    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int getInt(int def, String key) {
        return SystemProperties.getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    /** Failures (a caller without the right to write the key) are logged. */
    public static void set(String key, String value) {
        try {
            SystemProperties.set(key, value);
        } catch (RuntimeException e) {
            Logger2.error("SystemPropertyUtil", "set " + key + " failed: " + e);
        }
    }

    /** The "upload_log_pref" secure setting that PropertyObserver watches: 1 means on. */
    public static boolean getPropertyValue(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "upload_log_pref", 0) == 1;
    }

    /** True once the user agreed to the clause (SystemReceiver stores it on com.miui.clause_agreed). */
    private static boolean isClauseAgreed(Context context) {
        return "true".equals(context.getSharedPreferences("miconnect_config", Context.MODE_PRIVATE)
                .getString("clause_agreed", "false"));
    }

    public static boolean isNetworkAllowed(Context context) {
        return isClauseAgreed(context);
    }

    public static boolean isJobEnabled(Context context) {
        return isClauseAgreed(context);
    }

    /** Lowercase hex; null gives null. */
    public static String bytesToHex(byte[] bytes) {
        return HexUtil.bytesToHex(bytes);
    }

    public static String toHex(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String hexOf(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String bytesToString(byte[] bytes) {
        return bytesToHex(bytes);
    }
}
