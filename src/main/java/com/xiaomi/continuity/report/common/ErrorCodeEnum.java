/*
 * Pairs each report error with a log text and a numeric code. getErrorLog(int) indexes values() by
 * the code, so each constant's code must equal its declaration position (0 to 4); any other code
 * returns null.
 */
package com.xiaomi.continuity.report.common;

public enum ErrorCodeEnum {
    NORMAL("normal", 0),
    EVENT_NAME_ERROR("event name error", 1),
    MAP_ERROR("map error", 2),
    REPORTER_INIT_ERROR("report init error", 3),
    DURATION_REPORT_KEY_INIT_ERROR("duration report key error", 4),
    ;


    private String errorLog;
    private int errorCode;

    public String getErrorLog() {
        return errorLog;
    }

    public static String getErrorLog(int errorCode) {
        if (errorCode < NORMAL.errorCode || errorCode > DURATION_REPORT_KEY_INIT_ERROR.errorCode) {
            return null;
        }
        return ErrorCodeEnum.values()[errorCode].getErrorLog();
    }

    ErrorCodeEnum(String errorLog, int errorCode) {
        this.errorLog = errorLog;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
