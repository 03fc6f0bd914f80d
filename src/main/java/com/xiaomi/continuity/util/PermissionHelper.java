/*
 * Reads two integer feature switches from system settings, each counted as on only when its stored
 * value is exactly 1 (ENABLE). A missing value reads as the default 0 and so counts as off. The
 * continuity state comes from Settings.Secure and the share state from Settings.System, and each
 * read is logged.
 */
package com.xiaomi.continuity.util;

import android.content.Context;
import android.provider.Settings;

import com.xiaomi.continuity.netbus.utils.Log;

import text.StringFormatter;

public class PermissionHelper {
    public static final int DISABLE = 0;
    public static final int ENABLE = 1;
    public static final String SETTINGS_KEY_CONNECTIVITY_SERVICE_STATE = "pref_key_connectivity_service_state";
    public static final String SETTINGS_KEY_MISHARE_ENABLE_ADVERT_MINE = "mishare_enable_advert_mine";
    private static final String TAG = "PermissionHelper";

    public static boolean isContinuityState(Context context) {
        int i = Settings.Secure.getInt(context.getContentResolver(), SETTINGS_KEY_CONNECTIVITY_SERVICE_STATE, 0);
        Log.i(TAG, StringFormatter.format(i, "connectivityState:"));
        return i == 1;
    }

    public static boolean isMishareState(Context context) {
        int i = Settings.System.getInt(context.getContentResolver(), SETTINGS_KEY_MISHARE_ENABLE_ADVERT_MINE, 0);
        Log.i(TAG, StringFormatter.format(i, "mishareState:"));
        return i == 1;
    }
}
