package com.xiaomi.mi_connect_service;

/**
 * Theme and dialog style IDs under type byte 0x13. AppTheme and AppThemeTranslucent are entries
 * 0x1c and 0x1d.
 */
public final class R$style {
    public static final int AppTheme = 0x7f13001c;

    public static final int AppThemeTranslucent = 0x7f13001d;

    public static final int MyAlertDialogStyle = 0x7f130191;

    public static final int MyAlertDialogTheme = 0x7f130192;

    public static final int NoTitleCompat = 0x7f130193;

    private R$style() {
    }
}
