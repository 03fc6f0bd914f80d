/*
 * Converts a text range level into one of the int constants NONE, VERY_CLOSE, NEAR, MODERATE or
 * FAR, numbered 0 to 4 in that order.
 */
package com.xiaomi.continuity.netbus;

import android.text.TextUtils;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RangeGearType {

    private static final String STR_NEAR = "NEAR";
    private static final String STR_MODERATE = "MODERATE";
    private static final String STR_FAR = "FAR";
    private static final String STR_VERY_CLOSE = "VERY_CLOSE";

    @IntDef({NONE, VERY_CLOSE, NEAR, MODERATE, FAR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RangeGearTypes {
    }

    public static final int NONE = 0;
    public static final int VERY_CLOSE = 1;
    public static final int NEAR = 2;
    public static final int MODERATE = 3;
    public static final int FAR = 4;

    /**
     * Null or empty text and any unmatched word give NONE. Matching is on the upper-cased text, so
     * "very_close" gives VERY_CLOSE (1) and "Far" gives FAR (4).
     */
    public static @RangeGearTypes
    int toRangeGearTypes(String types) {
        if (TextUtils.isEmpty(types)) {
            return NONE;
        }
        switch (types.toUpperCase()) {
            case STR_NEAR:
                return NEAR;
            case STR_MODERATE:
                return MODERATE;
            case STR_FAR:
                return FAR;
            case STR_VERY_CLOSE:
                return VERY_CLOSE;
            default:
                return NONE;
        }
    }
}
