package com.xiaomi.continuity_runtime_app;

public final class R {
/**
 * Color resource IDs assigned by the resource build. Refer to them by name rather than copying the
 * numbers.
 */
public static final class color {
	public static final int black = 0x7f060021;
	public static final int colorAccent = 0x7f06002e;
	public static final int colorPrimary = 0x7f06002f;
	public static final int colorPrimaryDark = 0x7f060030;
	public static final int ic_launcher_background = 0x7f06006c;
	public static final int system_notification_accent_color = 0x7f060602;
	private color() {}
}

/**
 * Drawable resource IDs assigned by the resource build. Refer to them by name.
 */
public static final class drawable {
	public static final int ic_launcher_background = 0x7f0800c7;
	public static final int ic_launcher_foreground = 0x7f0800c8;
	private drawable() {}
}

/**
 * Mipmap resource IDs assigned by the resource build. Refer to them by name.
 */
public static final class mipmap {
	public static final int ic_launcher = 0x7f0f0000;
	public static final int ic_launcher_foreground = 0x7f0f0001;
	public static final int ic_launcher_round = 0x7f0f0002;
	private mipmap() {}
}

/**
 * String resource IDs assigned by the resource build. Refer to them by name.
 */
public static final class string {
	public static final int app_name = 0x7f120024;
	public static final int continuity_startup = 0x7f120091;
	private string() {}
}

/**
 * Style resource IDs assigned by the resource build. Refer to them by name.
 */
public static final class style {
	public static final int AppTheme = 0x7f13001c;
	private style() {}
}

/**
 * XML resource IDs assigned by the resource build. Refer to them by name.
 */
public static final class xml {
	public static final int log_paths = 0x7f150003;
	private xml() {}
}
}
