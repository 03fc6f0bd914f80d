package com.xiaomi.continuity.report;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Usage events of the continuity services. dailyUserReport sends one event a day for each
 * event, key and caller.
 */
public class NetBusReporter {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final Set<String> sReported = new HashSet<>();
    private static long sDay = -1;

    public static void dailyUserReport(@Nullable Context context, String eventName, String key, String callerPkg) {
        long day = System.currentTimeMillis() / DAY_MS;
        synchronized (sReported) {
            if (day != sDay) {
                sReported.clear();
                sDay = day;
            }
            if (!sReported.add(eventName + "|" + key + "|" + callerPkg)) {
                return;
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("caller", callerPkg);
        track(context, eventName, map);
    }

    public static void track(@Nullable Context context, String eventName, Map<String, ?> map) {
        LyraCommonReporter reporter = LyraCommonReporter.getInstance(context);
        if (reporter != null) {
            reporter.track(eventName, new HashMap<>(map));
        }
    }
}
