package com.xiaomi.mi_connect_service;

/**
 * Drawable IDs under type byte 0x08. The name ic_laucher_small_icon must be used exactly as
 * spelled.
 */
public final class R$drawable {
    public static final int default_soundbox = 0x7f0800b6;

    public static final int ic_laucher_small_icon = 0x7f0800c6;

    private R$drawable() {
    }
}
