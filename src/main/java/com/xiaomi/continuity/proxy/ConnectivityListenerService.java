package com.xiaomi.continuity.proxy;

import android.content.Context;
import android.provider.Settings;

/**
 * The TV's square (ambient) mode, as the connectivity listeners read it: while it is on, MiConnect pauses advertising
 * and discovery (CommStateMonitor, on "com.xiaomi.mitv.settings.SQUARE_MODE_CHANGE").
 */
public final class ConnectivityListenerService {
    public static boolean isNotSquareMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "square_mode", 0) == 0;
    }
}
