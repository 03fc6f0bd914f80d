package com.xiaomi.mi_connect_service;

/**
 * Color IDs share type byte 0x06. They must match the compiled resource table, so never edit them
 * by hand.
 */
public final class R$color {
    public static final int black = 0x7f060021;

    public static final int colorAccent = 0x7f06002e;

    public static final int colorPrimary = 0x7f06002f;

    public static final int colorPrimaryDark = 0x7f060030;

    public static final int ic_launcher_background = 0x7f06006c;

    public static final int system_notification_accent_color = 0x7f060602;

    private R$color() {
    }
}
