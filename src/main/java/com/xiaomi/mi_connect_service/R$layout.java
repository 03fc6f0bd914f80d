package com.xiaomi.mi_connect_service;

/**
 * Layout IDs. Entries jump from 0x0020 to 0x00c9, so one ID cannot be derived from another.
 */
public final class R$layout {
    public static final int act_aes_encrypt = 0x7f0d001c;

    public static final int act_restore_name = 0x7f0d001d;

    public static final int activity_main = 0x7f0d001e;

    public static final int alert_progress = 0x7f0d001f;

    public static final int alert_title_pair_tips = 0x7f0d0020;

    public static final int popup_window_title = 0x7f0d00c9;

    private R$layout() {
    }
}
