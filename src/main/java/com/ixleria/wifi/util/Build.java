/*
 * Compares the running device's API level, android.os.Build.VERSION.SDK_INT, with a given level,
 * and names the levels this package checks as constants.
 */
package com.ixleria.wifi.util;

import androidx.annotation.ChecksSdkIntAtLeast;

/**
 * 系统版本
 */
public class Build {
    public static final int SDK_23_M = 23;
    public static final int SDK_24_N = 24;
    public static final int SDK_26_O = 26;
    public static final int SDK_27_O_MR1 = 27;
    public static final int SDK_28_P = 28;
    public static final int SDK_29_Q = 29;
    public static final int SDK_30_R = 30;
    public static final int SDK_31_S = 31;
    public static final int SDK_33_T = 33;
    public static final int SDK_34_U = 34;
    public static final int SDK_35_V = 35;

    // ">"
    @ChecksSdkIntAtLeast(parameter = 0)
    public static boolean greater(int sdkInt) {
        return android.os.Build.VERSION.SDK_INT > sdkInt;
    }

    // ">="
    @ChecksSdkIntAtLeast(parameter = 0)
    public static boolean greaterOrEqual(int sdkInt) {
        return android.os.Build.VERSION.SDK_INT >= sdkInt;
    }

    // "<"
    public static boolean less(int sdkInt) {
        return android.os.Build.VERSION.SDK_INT < sdkInt;
    }

    // "<="
    public static boolean lessOrEqual(int sdkInt) {
        return android.os.Build.VERSION.SDK_INT <= sdkInt;
    }
}
