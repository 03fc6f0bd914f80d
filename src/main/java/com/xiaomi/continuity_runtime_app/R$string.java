package com.xiaomi.continuity_runtime_app;

/**
 * String resource IDs assigned by the resource build. Refer to them by name.
 */
public final class R$string {
	public static final int app_name = 0x7f120024;
	public static final int continuity_startup = 0x7f120091;
	private R$string() {}
}
