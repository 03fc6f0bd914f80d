package com.xiaomi.mi_connect_service;

/**
 * Launcher icon IDs: entries 0, 1 and 2 under type byte 0x0f.
 */
public final class R$mipmap {
    public static final int ic_launcher = 0x7f0f0000;

    public static final int ic_launcher_foreground = 0x7f0f0001;

    public static final int ic_launcher_round = 0x7f0f0002;

    private R$mipmap() {
    }
}
