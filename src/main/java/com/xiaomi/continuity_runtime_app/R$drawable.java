package com.xiaomi.continuity_runtime_app;

/**
 * Drawable resource IDs assigned by the resource build. Refer to them by name.
 */
public final class R$drawable {
	public static final int ic_launcher_background = 0x7f0800c7;
	public static final int ic_launcher_foreground = 0x7f0800c8;
	private R$drawable() {}
}
