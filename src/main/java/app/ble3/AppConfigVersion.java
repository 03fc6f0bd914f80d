/*
 * Stores a non-negative config version as a long in the app's default SharedPreferences under a
 * fixed key; a null context or a negative version is logged as a warning and nothing is written.
 */
package app.ble3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AppConfigVersion {
    public static void writeVersion(Context context, long version) {
        if (context == null) {
            Logger2.warn("SecurityUtil", "writeAppConfigVersion: context is null");
        } else if (version < 0) {
            Logger2.warn("SecurityUtil", "writeAppConfigVersion: version is illegal [" + version + "]");
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            sharedPreferences.edit().putLong("idm_config_data_version", version).apply();
        }
    }
}
