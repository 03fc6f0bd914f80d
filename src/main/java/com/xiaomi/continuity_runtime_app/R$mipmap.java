package com.xiaomi.continuity_runtime_app;

/**
 * Mipmap resource IDs assigned by the resource build. Refer to them by name.
 */
public final class R$mipmap {
	public static final int ic_launcher = 0x7f0f0000;
	public static final int ic_launcher_foreground = 0x7f0f0001;
	public static final int ic_launcher_round = 0x7f0f0002;
	private R$mipmap() {}
}
