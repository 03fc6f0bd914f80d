/*
 * Maps a text setting to one of the int constants REPORT, CLEAR or NOT_REPORT, matching
 * case-insensitively and falling back to REPORT.
 */
package com.xiaomi.continuity.netbus;

import android.text.TextUtils;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PrivacySecurity {

    private static final String STR_REPORT = "REPORT";
    private static final String STR_CLEAR = "CLEAR";
    private static final String STR_NOT_REPORT = "NOT_REPORT";

    @IntDef({REPORT, CLEAR, NOT_REPORT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PrivacySecurityTypes {
    }

    public static final int REPORT = 0;
    public static final int CLEAR = 1;
    public static final int NOT_REPORT = 2;


    /**
     * Null or empty input gives REPORT. Otherwise the upper-cased text picks the case: "clear"
     * gives CLEAR, and "other" falls to the default, which shares the REPORT branch.
     */
    public static @PrivacySecurityTypes
    int toPrivacySecurityTypes(String types) {
        if (TextUtils.isEmpty(types)) {
            return REPORT;
        }
        switch (types.toUpperCase()) {
            case STR_NOT_REPORT:
                return NOT_REPORT;
            case STR_CLEAR:
                return CLEAR;
            default:
            case STR_REPORT:
                return REPORT;
        }
    }
}
