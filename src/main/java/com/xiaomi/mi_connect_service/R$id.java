package com.xiaomi.mi_connect_service;

/**
 * View IDs for lookups such as findViewById. All share package 0x7f and type 0x0a and differ only
 * in the low 16 bits.
 */
public final class R$id {
    public static final int alert_title = 0x7f0a0059;

    public static final int btn_get = 0x7f0a007d;

    public static final int btn_save = 0x7f0a007e;

    public static final int btn_start = 0x7f0a007f;

    public static final int close = 0x7f0a009e;

    public static final int et_idhash = 0x7f0a00f2;

    public static final int et_name = 0x7f0a00f3;

    public static final int icon = 0x7f0a011e;

    public static final int label = 0x7f0a0136;

    public static final int title = 0x7f0a026f;

    public static final int tv = 0x7f0a0288;

    private R$id() {
    }
}
