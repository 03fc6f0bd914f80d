package app.ble3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AppConfigVersion {
    public static void writeVersion(Context context, long version) {
        if (context == null) {
            LogUtil.warn("SecurityUtil", "writeAppConfigVersion: context is null");
        } else if (version < 0) {
            LogUtil.warn("SecurityUtil", "writeAppConfigVersion: version is illegal [" + version + "]");
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            sharedPreferences.edit().putLong("idm_config_data_version", version).apply();
        }
    }
}
