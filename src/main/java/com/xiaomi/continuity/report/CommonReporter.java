package com.xiaomi.continuity.report;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Public face of LyraCommonReporter for callers outside this package.
 */
public class CommonReporter {
    private static CommonReporter sInstance;
    private final LyraCommonReporter mReporter;

    private CommonReporter(LyraCommonReporter reporter) {
        mReporter = reporter;
    }

    /** Null until a context is given the first time. */
    public static synchronized CommonReporter getInstance(@Nullable Context context) {
        if (sInstance == null) {
            LyraCommonReporter reporter = LyraCommonReporter.getInstance(context);
            if (reporter == null) {
                return null;
            }
            sInstance = new CommonReporter(reporter);
        }
        return sInstance;
    }

    public int track(String eventName, Map map) {
        return mReporter.track(eventName, map);
    }
}
