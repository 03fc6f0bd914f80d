/*
 * Defines the three basic connection modes as int constants and turns a mode number into a
 * readable name.
 */
package com.xiaomi.mi_connect_service.app_interceptor.level_connection;

public class BasicMode {
    public static final int DEFAULT_MODE = 0;
    public static final int FULL_MODE = 1;
    public static final int SUPPORT_PAIR_MODE = 2;

    public @interface BasicModeValue {
    }

    /**
     * Any value outside 0 to 2, for example 3, falls to the default branch and returns "None".
     */
    public static String getModeName(@BasicModeValue int mode) {
        switch (mode) {
            case DEFAULT_MODE:
                return "Default";
            case FULL_MODE:
                return "Full";
            case SUPPORT_PAIR_MODE:
                return "Support Pair";
            default:
                return "None";
        }
    }
}
