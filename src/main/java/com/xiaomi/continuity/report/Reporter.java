package com.xiaomi.continuity.report;

import android.content.Context;

import com.xiaomi.continuity.netbus.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Sink of the big-data events of one report key. The analytics service that receives them is not
 * part of this program, so each event is written to the log.
 */
public class Reporter {
    private static final String TAG = "LYRA-REPORT-Reporter";
    private static final Map<String, Reporter> sReporters = new HashMap<>();
    private final String mKey;
    private volatile boolean mDisable;

    private Reporter(String key) {
        mKey = key;
    }

    public static synchronized Reporter getInstance(Context context, String key) {
        Reporter reporter = sReporters.get(key);
        if (reporter == null) {
            reporter = new Reporter(key);
            sReporters.put(key, reporter);
        }
        return reporter;
    }

    public void setDisable(boolean disable) {
        mDisable = disable;
    }

    public void track(String eventName, Map map) {
        if (mDisable) {
            return;
        }
        Log.i(TAG, "%s track %s: %s", mKey, eventName, map);
    }
}
