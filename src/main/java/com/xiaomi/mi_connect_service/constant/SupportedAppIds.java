package com.xiaomi.mi_connect_service.constant;

import com.xiaomi.mi_connect_service.AppIdEnum;

public final class SupportedAppIds {
    /**
     * True for an app id that AppIdEnum knows.
     */
    public static boolean isSupported(int appId) {
        return AppIdEnum.valueOf(appId) != AppIdEnum.ILLEGAL;
    }
}
