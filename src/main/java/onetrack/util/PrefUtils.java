/*
 * Wraps one private preferences file, opened lazily through FbeUtil's safe context so it stays
 * usable before the user unlocks; every write goes through a single shared editor and is applied
 * asynchronously.
 */
package onetrack.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefUtils {

    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;

    public static String getPref(String key) {
        ensureEditor();
        // A missing key reads as an empty string rather than null.
        return prefs.getString(key, "");
    }

    public static void putPref(String key, String value) {
        ensureEditor();
        editor.putString(key, value).apply();
    }

    public static void saveInstanceId(String instanceId) {
        putPref("pref_instance_id", instanceId);
        // The last-use time is stored right after the id, as a separate apply.
        long curTime = System.currentTimeMillis();
        ensureEditor();
        editor.putLong("pref_instance_id_last_use_time", curTime).apply();
    }

    public static void ensureEditor() {
        if (editor != null) {
            return;
        }
        synchronized (PrefUtils.class) {
            if (editor == null) {
                Context context = FbeUtil.getSafeContext();
                prefs = context.getSharedPreferences("one_track_pub_sub", Context.MODE_PRIVATE);
                editor = prefs.edit();
            }
        }
    }
}
