package com.xiaomi.continuity_runtime_app;

/**
 * Color resource IDs assigned by the resource build. Refer to them by name rather than copying the
 * numbers.
 */
public final class R$color {
	public static final int black = 0x7f060021;
	public static final int colorAccent = 0x7f06002e;
	public static final int colorPrimary = 0x7f06002f;
	public static final int colorPrimaryDark = 0x7f060030;
	public static final int ic_launcher_background = 0x7f06006c;
	public static final int system_notification_accent_color = 0x7f060602;
	private R$color() {}
}
