package com.xiaomi.idm.uwb.constant;

/** Status codes that the UWB close-range service reports to its clients: below 0 fail. */
public enum UwbResultCode {
    DEFAULT_SUCCESS(0),
    CONNECTED(1),
    DISCONNECTED(2),
    SCAN_ON(3),
    SCAN_OFF(4),
    UWB_LOGIN_SUCCESS(5),
    GENERAL_ERROR(-1),
    DEVICE_NOT_FOUND(-2),
    START_SCAN_FAILED(-3),
    STOP_SCAN_FAILED(-4),
    UWB_CONNECT_FAILED(-5),
    UWB_DISCONNECT_FAILED(-6),
    UWB_SWITCH_PATH_FAILED(-7),
    UWB_LOGIN_FAIL(-8);

    public final int code;

    UwbResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
