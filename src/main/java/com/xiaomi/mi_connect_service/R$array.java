package com.xiaomi.mi_connect_service;

/**
 * Resource IDs. 0x7f030009 splits into package 0x7f, type 0x03 and entry 0x0009.
 */
public final class R$array {
    public static final int country_codes_5ghz_supported = 0x7f030009;

    public static final int permissions = 0x7f030012;

    public static final int permissions_desc = 0x7f030013;

    private R$array() {
    }
}
